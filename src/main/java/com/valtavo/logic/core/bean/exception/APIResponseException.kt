package com.valtavo.logic.core.bean.exception

/**
 * An API call failed: the HTTP status and server code as received, the app's code for it.
 */
class APIResponseException(
    val httpCode: Int?,
    val serverCode: Int?,
    code: Int,
    message: String?,
    retryable: Boolean = false
) : UseCaseException(code, message, retryable)
