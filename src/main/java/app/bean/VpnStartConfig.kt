/*
 * Carries one session's start settings between the service manager and the proxy service, and back
 * again as JSON. Both sides serialize this class with Gson, so the property names are the JSON
 * keys. Renaming one breaks reading a config written by the other side. stopStyle is the only
 * mutable field.
 */
package app.bean

import com.google.gson.Gson
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNActionStopStyle

/**
 * What a VPN session is started with. ProxyServiceManager builds it and passes its values through
 * IProxyService.start; ProxyService rebuilds it from them and hands it back as JSON
 * (getVPNStartConfig), which the manager reads with [deserialize]. One class, so both sides read
 * the same field names. The token is the engine's server hostname, the protocol its path, the
 * line its server country.
 */
class VpnStartConfig(
    val startStyle: VPNActionStartStyle,
    var stopStyle: VPNActionStopStyle?,
    val isSmartMode: Boolean,
    val token: String,
    val protocol: String,
    val lineAreaCode: String,
    val initAliveSeconds: Long
) {
    /**
     * Same engine protocol: such a config can be applied to the running engine with updateConfig.
     * Line, mode and token changes keep the protocol, so they reach the engine as updates.
     */
    fun isSameConfig(other: VpnStartConfig): Boolean = protocol == other.protocol

    override fun toString(): String {
        // Prints the token by its length only and every other field as is; for example, a
        // 12-character token appears as "token=(12 chars)".
        return "VpnStartConfig[startStyle=$startStyle stopStyle=$stopStyle isSmartMode=$isSmartMode " +
                "token=(${token.length} chars) protocol=$protocol lineAreaCode=$lineAreaCode initAliveSeconds=$initAliveSeconds]"
    }

    companion object {
        /** Null for an empty or malformed text. */
        fun deserialize(json: String?): VpnStartConfig? {
            if (json.isNullOrEmpty()) return null
            return try {
                // Malformed JSON throws from Gson and is turned into null here, as is the text
                // "null".
                Gson().fromJson(json, VpnStartConfig::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
