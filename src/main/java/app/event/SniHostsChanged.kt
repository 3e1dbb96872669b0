/*
 * An event carrying a list of SNI hosts, empty by default. toJson serialises that list with Gson
 * without HTML escaping.
 */
package app.event

import com.google.gson.GsonBuilder

class SniHostsChanged(
    val sniHosts: List<String> = listOf(),
) : EventMessage(EventType.ON_API_SNI_HOST_CHANGED, "") {

    fun toJson(): String {
        val builder = GsonBuilder()
        builder.disableHtmlEscaping()
        return builder.create().toJson(sniHosts)
    }
}
