/*
 * Stores the first-start time as the login start time in StartTimeHolder and logs it.
 */
package lib.logic.app.base.stats.install

import app.resources.AppDiagnostics
import app.timing.StartTimeHolder

/**
 * Records the install (first start): the time is kept as the login start time.
 */
object InstallTracker {
    fun track(timeMillis: Long) {
        StartTimeHolder.setLoginStartTime(timeMillis)
        AppDiagnostics.log("install tracked at $timeMillis")
    }
}
