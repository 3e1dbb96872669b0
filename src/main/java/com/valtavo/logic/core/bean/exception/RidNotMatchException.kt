package com.valtavo.logic.core.bean.exception

/**
 * The server holds another gid/rid for this device ("changed"); the new pair is stored already.
 */
class RidNotMatchException(val httpCode: Int?, val serverCode: Int?, code: Int) :
    UseCaseException(code, "account changed")
