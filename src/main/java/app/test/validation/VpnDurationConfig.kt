package app.test.validation

import app.vpn.client.main.model.config.base.ConfigValue
import com.google.gson.annotations.SerializedName

/** Remote key connect_vpn_duration: connection time limits in seconds. */
class VpnDurationConfig(
    @SerializedName("min_duration")
    val minDuration: Long? = null,
    @SerializedName("max_duration")
    val maxDuration: Long? = null,
    @SerializedName("default_duration")
    val defaultDuration: Long? = null,
) : ConfigValue()
