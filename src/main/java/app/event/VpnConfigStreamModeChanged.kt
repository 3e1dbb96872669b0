/*
 * An event with the ON_VPN_CONFIG_STREAM_MODE_CHANGED type that keeps an enabled field.
 */
package app.event

class VpnConfigStreamModeChanged(streamMode: Boolean, val enabled: Boolean) :
    EventMessage(EventType.ON_VPN_CONFIG_STREAM_MODE_CHANGED, "")
