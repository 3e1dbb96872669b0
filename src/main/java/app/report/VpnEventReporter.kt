/*
 * Builds the VPN session events from start and stop styles, link countries and failure codes. Each
 * event goes through PerfReporter on channel 3, as ConnectTrigger's does. Any input may be null,
 * and the matching value is then null.
 */
package app.report

import app.analytics.EventParams
import app.bean.VpnLinkInfo
import app.perf.PerfReporter
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNActionStopStyle

/**
 * Analytics events of the VPN service's sessions: start, connected, disconnected, failed.
 */
object VpnEventReporter {

    fun reportStart(style: VPNActionStartStyle?) {
        report("VPN_Start", "StartStyle" to style?.id)
    }

    fun reportConnected(style: VPNActionStartStyle?, linkInfo: VpnLinkInfo?) {
        report(
            "VPN_Connected", "StartStyle" to style?.id,
            "UserCountry" to linkInfo?.clientInfo?.countryCode,
            "NodeCountry" to linkInfo?.serverInfo?.countryCode
        )
    }

    fun reportDisconnected(stopStyle: VPNActionStopStyle?, linkInfo: VpnLinkInfo?) {
        report(
            "VPN_Disconnected", "StopStyle" to stopStyle?.value,
            "NodeCountry" to linkInfo?.serverInfo?.countryCode
        )
    }

    fun reportConnectFailed(style: VPNActionStartStyle?, code: Int?) {
        report("VPN_Connect_Failed", "StartStyle" to style?.id, "Code" to code)
    }

    private fun report(name: String, vararg values: Pair<String, Any?>) {
        val params = EventParams()
        for ((key, value) in values) {
            // Null values are still put, so the key shows as "null" in the logged line, for
            // example {StartStyle=null}.
            params[key] = value
        }
        PerfReporter.report(params, 3, name)
    }
}
