/*
 * The base of every event in this package: an overridable type plus a mutable data string.
 */
package app.event

open class EventMessage(open val type: EventType, var data: String)
