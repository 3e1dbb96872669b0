/*
 * An event whose data string is the line, plus an enabled flag.
 */
package app.event

class VpnConfigLineChanged(line: String, val enabled: Boolean) :
    EventMessage(EventType.ON_VPN_CONFIG_LINE_CHANGED, line)
