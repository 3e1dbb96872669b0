/*
 * Callback contract for receiving VPN status change events.
 */
package app.vpn.proxy.manager

import app.event.VpnStatusChanged

interface ProxyEventListener {
    fun onEvent(event: VpnStatusChanged)
}
