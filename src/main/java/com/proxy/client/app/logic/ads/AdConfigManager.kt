/*
 * Looks up a position's ad unit ids in the current ads config held by FreeAdsManager.
 */
package com.proxy.client.app.logic.ads

import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.manager.ads.FreeAdsManager

/**
 * Reads the ad unit ids the current ads config gives a position.
 */
object AdConfigManager {
    /** The position's ad unit ids in waterfall order; empty when the position has no config. */
    fun getAdIdsByAdPosition(adPosition: AdPosition): List<String> {
        // A missing item or a null id list both yield an empty list, so callers need no null
        // check.
        return FreeAdsManager.getInstance().getAdsConfig().getPositions()
            .findAdDataItem(adPosition)?.getAdIds() ?: emptyList()
    }
}
