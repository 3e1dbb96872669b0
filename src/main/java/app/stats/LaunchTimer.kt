/*
 * Converts the process start, which the platform gives only on the uptime clock, into a wall-clock
 * time in milliseconds.
 */
package app.stats

import android.os.Build
import android.os.Process
import android.os.SystemClock

/**
 * Launch time of the app: the wall-clock time at which this process started.
 */
object LaunchTimer {

    /**
     * Null when the platform does not report the process start.
     */
    fun startTime(): Long? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return null
        val startUptime = Process.getStartUptimeMillis()
        if (startUptime <= 0L) return null
        // Now minus the uptime elapsed since start: with now 1,000,000, uptime 50,000 and start
        // uptime 45,000, the result is 995,000.
        return System.currentTimeMillis() - (SystemClock.uptimeMillis() - startUptime)
    }
}
