/*
 * Times connect attempts per start style. markStart stamps the clock, and markResult removes the
 * stamp and reports the elapsed time together with the code.
 */
package app.stats

import app.resources.AppDiagnostics
import com.valtavo.logic.core.bean.VPNActionStartStyle
import java.util.concurrent.ConcurrentHashMap

/**
 * Connect attempts: when one started and how it ended (code), with the time it took.
 */
object VpnConnectTracker {
    private val startTimes = ConcurrentHashMap<VPNActionStartStyle, Long>()

    fun markStart(style: VPNActionStartStyle) {
        startTimes[style] = System.currentTimeMillis()
    }

    fun markResult(style: VPNActionStartStyle, code: Int) {
        // A result with no pending start, including a second result for the same style, reports
        // usedTime as null.
        val usedTime = startTimes.remove(style)?.let { System.currentTimeMillis() - it }
        AppDiagnostics.report("VPN connect result: startStyle=${style.id} code=$code usedTime=$usedTime")
    }
}
