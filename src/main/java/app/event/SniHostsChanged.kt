package app.event

import m.c.f.e

/**
 * Hosts default to an empty list; data stays empty.
 */
class SniHostsChanged(
    val sniHosts: List<String> = listOf(),
) : EventMessage(EventType.ON_API_SNI_HOST_CHANGED, "") {

    fun toJson(): String {
        val builder = e()
        builder.c()
        return builder.b().s(sniHosts)
    }
}
