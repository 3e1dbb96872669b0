/*
 * An event carrying an ad position with its ad data and fallback data, either of which may be
 * null.
 */
package app.event

import sdk.vpn.free.core.bean.ads.AdDataItem
import com.valtavo.logic.core.bean.ads.enums.AdPosition

class AdPositionDataChanged(val adPosition: AdPosition, val adData: AdDataItem?, val adFallbackData: AdDataItem?) :
    EventMessage(EventType.ON_AD_POSITION_DATA_CHANGED, "")
