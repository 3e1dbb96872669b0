/*
 * Logs the caller of trace(): element 0 of a new stack trace is trace itself and element 1 is its
 * caller, and if there is no element 1 the log line shows nulls.
 */
package com.valtavo.logic.core.util

import app.resources.AppLog

/**
 * Trace points of the VPN service: each call logs the method and line that reached it.
 */
object VpnTracer {

    fun trace() {
        val caller = Throwable().stackTrace.getOrNull(1)
        AppLog.d("VpnTracer", "trace ${caller?.className}.${caller?.methodName}:${caller?.lineNumber}")
    }
}
