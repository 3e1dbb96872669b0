/*
 * Resolves an ad position's waterfall delay options from one parsed map keyed by position key.
 */
package app.test.validation

import app.vpn.client.main.model.ads.settings.request.AdRequestConfig
import app.vpn.client.main.model.config.base.ConfigValue
import com.valtavo.logic.core.bean.ads.enums.AdPosition

/**
 * Remote key ad_waterfall_timeout: the waterfall delays by position key, with "default" for the
 * positions not named.
 */
class AdWaterfallConfig(
    private val waterfall: Map<String, AdRequestConfig.AdRequestOptions>? = null,
) : ConfigValue() {
    /**
     * A missing key falls back to "default". With neither key present, or with no map at all, the
     * result is null.
     */
    fun getConfigFor(adPosition: AdPosition): AdRequestConfig.AdRequestOptions? =
        waterfall?.get(adPosition.key) ?: waterfall?.get("default")
}
