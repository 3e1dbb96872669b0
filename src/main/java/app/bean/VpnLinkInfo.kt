/*
 * Gson model of the engine's link JSON, with nested classes for each peer's country, the update
 * notice and the node link.
 */
package app.bean

import com.google.gson.Gson

/**
 * The engine's link information (the JSON of Falcon.getLinkInfo() and of a "connect" deal):
 * the client's and the server's country, the node's link and, when the engine knows of a newer
 * app version, its version and text.
 */
class VpnLinkInfo(
    val clientInfo: PeerInfo? = null,
    val serverInfo: PeerInfo? = null,
    val updateInfo: UpdateInfo? = null,
    val node: Node? = null
) {
    class PeerInfo(val countryCode: String? = null)

    class UpdateInfo(val version: String = "", val content: String? = null)

    class Node(val link: String? = null)

    companion object {
        /** Null for an empty or malformed text. */
        fun parse(json: String?): VpnLinkInfo? {
            if (json.isNullOrEmpty()) return null
            return try {
                // Every constructor parameter has a default, so Kotlin gives Gson a no-arg
                // constructor. A key missing from the text therefore keeps its default, such as an
                // empty version.
                Gson().fromJson(json, VpnLinkInfo::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
