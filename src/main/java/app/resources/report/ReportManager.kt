/*
 * Logs, when reporting is set up, how many milliseconds SystemClock.elapsedRealtime has moved past
 * StartupUtils.startElapsed.
 */
package app.resources.report

import app.resources.AppDiagnostics
import app.resources.StartupUtils
import android.os.SystemClock

/**
 * Start of reporting: records how long the process took to reach SDK set-up.
 */
object ReportManager {
    fun init() {
        AppDiagnostics.log("report init: ${SystemClock.elapsedRealtime() - StartupUtils.startElapsed} ms after start")
    }
}
