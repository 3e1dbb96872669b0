/*
 * A bare event with the ON_APP_INTERCOM_SUPPORT_CHANGED type and empty data.
 */
package app.event

class AppIntercomSupportChanged : EventMessage(EventType.ON_APP_INTERCOM_SUPPORT_CHANGED, "")
