/*
 * Writes a parameterless Click_Connect event to the diagnostics file through PerfReporter on
 * channel 3.
 */
package app.analytics.vpn

import app.analytics.EventParams
import app.perf.PerfReporter

/**
 * Records a tap on the home connect button.
 */
object ConnectTrigger {

    fun onConnectClicked() {
        PerfReporter.report(EventParams(), 3, "Click_Connect")
    }
}
