package com.valtavo.logic.core.bean.exception

/**
 * A use case failed. Retryable errors (e.g. the network) let the user try again.
 */
open class UseCaseException(code: Int, message: String?, val isRetryable: Boolean = false) :
    BaseException(code, message)
