package app.event

/**
 * data is mutable. Most subclasses pass an empty string and use typed fields.
 */
open class EventMessage(open val messageType: EventType, var data: String) {
    val type: EventType get() = messageType
}
