/*
 * Reports the current node's byte counts, address and session length when the VPN is being
 * stopped. Nothing is reported when there is no node info.
 */
package app.util

import app.resources.AppDiagnostics
import app.vpn.proxy.manager.ProxyServiceManager

/**
 * Records the traffic of the current VPN session when it is being stopped.
 */
object ProxyTrafficTracker {

    fun onStop() {
        val node = ProxyServiceManager.getVpnNodeInfo(ProxyServiceManager.getInstance()) ?: return
        // A start time of zero or less counts as unknown and gives a duration of 0.
        val duration = if (node.startTime > 0) System.currentTimeMillis() - node.startTime else 0L
        AppDiagnostics.report(
            "VPN session traffic: rxBytes=${node.rxBytes} txBytes=${node.txBytes} durationMs=$duration address=${node.address}"
        )
    }
}
