/*
 * Derives every value from live sources on each read: the proxy service's status for whether the
 * VPN is up, and preferences for the country of the last node. Nothing is cached between reads.
 */
package app.ads.vpn

import app.vpn.proxy.manager.ProxyServiceManager
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus

/**
 * The VPN connection as analytics names it: whether it is up, and the countries of its line.
 */
class VpnConnectionManager private constructor() {

    class ConnectionState(val isConnected: Boolean) {
        val eventName: String get() = if (isConnected) "VPN" else "General"
        val traceName: String get() = eventName
    }

    class ConnectionType(val label: String)

    class Connection(val connectionType: ConnectionType)

    class ConnectionMonitor {
        /**
         * Only CONNECTED counts as connected; every other status reads as not connected.
         */
        val state: ConnectionState
            get() = ConnectionState(ProxyServiceManager.getInstance().getVpnStatusInfo().state == VPNStatus.CONNECTED)
    }

    val connectionMonitor = ConnectionMonitor()

    /**
     * The connection type's label is the state's event name, so it is "VPN" or "General".
     */
    val currentConnection: Connection
        get() = Connection(ConnectionType(connectionMonitor.state.eventName))

    /** The line's country in upper case, "-" while not connected. */
    val targetCountry: String
        get() = ProxyServiceManager.getInstance().getUpperCountryCode()

    /** The country of the node connected last ("" when none). */
    val nodeCountry: String
        get() = ADFreeBaseApplication.getPreferences().getString("net_line_connect_country_code", "") ?: ""

    companion object {
        /**
         * Created on first access; lazy's default locking keeps it to a single instance across
         * threads.
         */
        val instance: VpnConnectionManager by lazy { VpnConnectionManager() }
    }
}
