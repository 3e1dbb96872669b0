/*
 * A bare event with the ON_VPN_TRAFFIC_UPDATED type and empty data.
 */
package app.event

class VpnTrafficUpdated(txRate: String, rxRate: String, txBytes: Long, rxBytes: Long) :
    EventMessage(EventType.ON_VPN_TRAFFIC_UPDATED, "")
