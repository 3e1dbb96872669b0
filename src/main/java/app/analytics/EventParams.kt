package app.analytics

/**
 * The parameters of one analytics event, name to value.
 */
class EventParams : HashMap<String, Any?>()
