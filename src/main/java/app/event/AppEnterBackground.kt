/*
 * A bare event with the ON_APP_ENTER_BACKGROUND type and empty data.
 */
package app.event

class AppEnterBackground : EventMessage(EventType.ON_APP_ENTER_BACKGROUND, "")
