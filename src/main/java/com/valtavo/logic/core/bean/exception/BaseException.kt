package com.valtavo.logic.core.bean.exception

/**
 * An error with the app's own code (negative codes are client-side, others come from the
 * server or HTTP).
 */
open class BaseException(val code: Int, message: String?) : Exception(message)
