/*
 * Detects a call on the main thread by comparing the current Looper with the main Looper. It then
 * logs index 1 of a fresh stack trace, which is the method that called check.
 */
package app.resources

import android.os.Looper

/**
 * Checked before each call into the VPN service: such binder calls block, so one made on the main
 * thread is logged. Never throws.
 */
object RemoteCallGuard {

    fun check() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val caller = Throwable().stackTrace.getOrNull(1)
            // On an unexpectedly short stack, getOrNull gives null and the message reads
            // "null.null".
            AppLog.e("RemoteCallGuard", "remote call on the main thread: ${caller?.className}.${caller?.methodName}")
        }
    }
}
