/*
 * Resolves an ad position's timeout from one parsed map.
 */
package app.test.validation

import app.vpn.client.main.model.config.base.ConfigValue
import com.valtavo.logic.core.bean.ads.enums.AdPosition

/**
 * Remote key ad_show_timeout: seconds a position's ad load may take, by position key, with
 * "default" for the positions not named.
 */
class AdTimeoutConfig(
    private val timeouts: Map<String, Int>? = null,
) : ConfigValue() {
    /**
     * A position that is not named falls back to "default": with {"default":5}, every position
     * gets 5. A null map gives null.
     */
    fun getTimeout(adPosition: AdPosition): Int? = timeouts?.get(adPosition.key) ?: timeouts?.get("default")
}
