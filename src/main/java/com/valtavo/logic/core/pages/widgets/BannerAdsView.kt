/*
 * A container for a banner ad that carries the ad config (bannerAd) and its slot (adPosition) only
 * for reporting. adListener logs each ad lifecycle callback to AppLog and AppDiagnostics, tagged
 * with the slot and the ad unit id. paidEventListener sends revenue data to AdAnalytics. Both
 * listeners read the two fields at the moment a callback fires, so the values seen are whatever
 * the fields hold then.
 */
package com.valtavo.logic.core.pages.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import sdk.vpn.free.core.bean.ads.AdDataItem
import ads.manager.AdAnalytics
import ads.manager.AdErrorMapper
import app.resources.AppDiagnostics
import app.resources.AppLog

class BannerAdsView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * This is fixed at FIRST, so every log line and revenue report uses the first-level unit id.
     */
    val waterfallLevel: AdWaterfallLevel = AdWaterfallLevel.FIRST
    var bannerAd: AdDataItem? = null
    var adPosition: AdPosition? = null

    /**
     * When bannerAd is null, the adId in each message prints as null.
     */
    val adListener = object : AdListener() {
        override fun onAdLoaded() {
            val logMessage = "ad monitor [show]: [BannerAdsView] [onAdLoaded] adPosition=${adPosition} adId=${bannerAd?.getAdUnitId(waterfallLevel)}"
            AppLog.debug("BannerAdsView", logMessage)
            AppDiagnostics.logAdEvent(logMessage)
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            // The SDK error is mapped before logging, so AppLog and AppDiagnostics both receive
            // the mapped value together with the message.
            val e = AdErrorMapper.fromLoadAdError(loadAdError)
            val logMessage = "ad monitor [show]: [BannerAdsView] [onAdFailedToLoad] adPosition=${adPosition} adId=${bannerAd?.getAdUnitId(waterfallLevel)}"
            AppLog.error("BannerAdsView", logMessage, e)
            AppDiagnostics.logAdEvent(logMessage, e)
        }

        override fun onAdOpened() {
            val logMessage = "ad monitor [show]: [BannerAdsView] [onAdOpened] adPosition=${adPosition} adId=${bannerAd?.getAdUnitId(waterfallLevel)}"
            AppLog.debug("BannerAdsView", logMessage)
            AppDiagnostics.logAdEvent(logMessage)
        }

        override fun onAdClicked() {
            val logMessage = "ad monitor [show]: [BannerAdsView] [onAdClicked] adPosition=${adPosition} adId=${bannerAd?.getAdUnitId(waterfallLevel)}"
            AppLog.debug("BannerAdsView", logMessage)
            AppDiagnostics.logAdEvent(logMessage)
        }

        override fun onAdClosed() {
            val logMessage = "ad monitor [show]: [BannerAdsView] [onAdClosed] adPosition=${adPosition} adId=${bannerAd?.getAdUnitId(waterfallLevel)}"
            AppLog.debug("BannerAdsView", logMessage)
            AppDiagnostics.logAdEvent(logMessage)
        }
    }

    val paidEventListener = OnPaidEventListener { adValue ->
        onPaidEvent(adValue)
    }

    /**
     * The mutable fields are copied into locals so the null checks can smart-cast and the values
     * cannot change halfway through. If the config, the slot or the unit id is null, the event is
     * dropped without any log.
     */
    private fun onPaidEvent(adValue: AdValue) {
        val tempBannerAd = bannerAd
        val tempAdPosition = adPosition
        // Despite its name, this holds the unit id returned for the fixed waterfall level.
        val tempWaterfallLevel = tempBannerAd?.getAdUnitId(waterfallLevel)
        if (tempBannerAd != null && tempAdPosition != null && tempWaterfallLevel != null) {
            AdAnalytics.trackAdValueDetails(
                null,
                tempAdPosition.key,
                tempBannerAd.name,
                tempWaterfallLevel,
                adValue
            )
        }
    }
}
