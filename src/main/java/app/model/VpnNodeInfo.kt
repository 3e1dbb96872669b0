package app.model

/**
 * One VPN session as the client sees it: when it started and stopped, the traffic summed over it,
 * the engine's link info and the node's address.
 */
data class VpnNodeInfo(
    val startTime: Long = 0L,
    var stopTime: Long = 0L,
    var rxBytes: Long = 0L,
    var txBytes: Long = 0L,
    var linkInfo: String? = null,
    var address: String? = null
)
