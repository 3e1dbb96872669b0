/*
 * A bare event with the ON_EXTEND_FINISHED type and empty data.
 */
package app.event

class ExtendFinished : EventMessage(EventType.ON_EXTEND_FINISHED, "")
