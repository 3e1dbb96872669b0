/*
 * An event whose data string holds the given monitor info text.
 */
package app.event

class ApiMonitorInfoResultNull(monitorInfo: String) : EventMessage(EventType.ON_API_MONITOR_INFO_RESULT_NULL, monitorInfo)
