/*
 * Parsed remote value with one flag, using_vpn_load_ad, read through usingVpnLoadAd(). The flag
 * defaults to true when the object is built through the Kotlin constructor.
 */
package app.test.validation

import app.vpn.client.main.model.config.base.ConfigValue
import com.google.gson.annotations.SerializedName

/** Remote key ad_load: whether ads are loaded while the VPN is connected. */
class AdLoadConfig(
    @SerializedName("using_vpn_load_ad")
    private val usingVpnLoadAd: Boolean = true,
) : ConfigValue() {
    fun usingVpnLoadAd(): Boolean = usingVpnLoadAd
}
