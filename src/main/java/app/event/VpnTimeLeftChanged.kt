/*
 * An event carrying the remaining time value.
 */
package app.event

class VpnTimeLeftChanged(val timeLeft: Long) :
    EventMessage(EventType.ON_VPN_TIME_LEFT_CHANGED, "")
