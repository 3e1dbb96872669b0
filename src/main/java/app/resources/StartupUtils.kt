/*
 * Records the elapsedRealtime of the init call for later timing. startElapsed stays 0 until init
 * runs, and only this object can set it.
 */
package app.resources

import android.os.SystemClock

/**
 * Remembers when the process started (elapsed realtime), set from attachBaseContext.
 */
object StartupUtils {
    var startElapsed: Long = 0L
        private set

    fun init() {
        startElapsed = SystemClock.elapsedRealtime()
    }
}
