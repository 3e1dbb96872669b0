/*
 * Sends every call to android.util.Log under the caller's tag: log, d and debug write at debug
 * level, i at info, and e, error, logE and logException at error level. A null message is written
 * as an empty string, and the optional Throwable goes to logcat with its stack trace.
 */
package app.resources

import android.util.Log

/**
 * The app's logcat wrapper: every level goes to android.util.Log under the caller's tag.
 */
object AppLog {
    fun log(tag: String, msg: String?) {
        Log.d(tag, msg ?: "")
    }

    fun d(tag: String, msg: String?) {
        Log.d(tag, msg ?: "")
    }

    fun debug(tag: String, msg: String?) {
        Log.d(tag, msg ?: "")
    }

    fun i(tag: String, msg: String?) {
        Log.i(tag, msg ?: "")
    }

    fun e(tag: String, msg: String?, t: Throwable? = null) {
        Log.e(tag, msg ?: "", t)
    }

    fun error(tag: String, msg: String?, t: Throwable? = null) {
        Log.e(tag, msg ?: "", t)
    }
}

fun logE(tag: String, msg: String?) = AppLog.e(tag, msg)

fun logException(tag: String, msg: String?, t: Throwable?) = AppLog.e(tag, msg, t)
