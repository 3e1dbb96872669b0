/*
 * An event telling whether an upgrade is mandatory and giving its download URL.
 */
package app.event

class VpnProxyNeedUpgrade(val mandatory: Boolean, val downUrl: String) :
    EventMessage(EventType.ON_VPN_PROXY_NEED_UPGRADE, "")
