/*
 * Hosts at most one ad-manager banner inside a LinearLayout and keeps it in step with the ad
 * configuration. startShowAd looks up the ad data for a position, stores the position and data,
 * and subscribes to the ads-enabled stream. Each true emission runs showAd, which replaces the
 * child with a freshly loaded medium-rectangle banner, scaled down when the caller's height limit
 * is too small. pause, resume and destroy forward lifecycle calls to the held view, and destroy
 * also ends the subscription. The two listeners read the stored position and data to log ad events
 * and report paid values.
 */
package com.norroro.thumb.up.pages.ad

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.page.dialog.bindDisposable
import sdk.vpn.free.core.bean.ads.AdDataItem
import app.resources.AppDiagnostics
import app.resources.AppLog
import app.util.DisplayUtils
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.ads.enums.AdFormat
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import com.valtavo.logic.core.pages.base.AutoDisposable
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import ads.manager.AdAnalytics
import ads.manager.AdErrorMapper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

class BannerAdsView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
            attrs, defStyleAttr)

    /**
     * Set together with adPositionData by startShowAd and cleared by clearPosition. Both are read
     * by the log lines and by the paid-event listener.
     */
    var adPosition: AdPosition? = null
    var adPositionData: AdDataItem? = null
    private var adManagerView: AdManagerAdView? = null
    private var adView: AdView? = null
    /**
     * Fixed at FIRST, so every ad unit id lookup in this class uses that level.
     */
    private val waterfallLevel = AdWaterfallLevel.FIRST
    /**
     * Holds the ads-enabled subscription. startShowAd replaces it on each rebuild and destroy
     * disposes it.
     */
    private var adDisposable: Disposable? = null

    /**
     * When initialisation is already done, onReady runs synchronously. Otherwise it runs on the
     * main thread after the init observable emits, errors are ignored, and the subscription ends
     * with autoDisposable.
     */
    fun initGoogleAdsAndShow(autoDisposable: AutoDisposable) {
        if (ADFreeBaseApplication.getInstance().initDone) {
            onReady()
        } else {
            ADFreeBaseApplication.getInstance().createInitObservable()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({
                        onReady()
                    }, {
                    }).bindDisposable(autoDisposable)
        }
    }

    // Runs once the application has finished its initialisation.
    fun onReady() {
    }

    /**
     * Disposing first stops a late enabled emission from calling showAd and adding a banner after
     * teardown. destroy leaves adPosition and adPositionData set, so a later startShowAd with the
     * same position and equivalent data returns without resubscribing unless clearPosition runs
     * first.
     */
    fun destroy() {
        val logDebugVerbose = "ad monitor [show]: [BannerAdsView] [onDestroy] " +
                "adPosition=$adPosition adId=${adPositionData?.getAdUnitId(waterfallLevel)}"
        AppLog.i(LOG_TAG, logDebugVerbose)
        AppDiagnostics.log(logDebugVerbose)
        adDisposable?.dispose()
        adDisposable = null
        this.removeAllViews()
        adManagerView?.destroy()
        adManagerView = null
        adView?.destroy()
        adView = null
    }

    /**
     * The ads-enabled subscription stays active while paused, so an enabled emission can still
     * rebuild the banner.
     */
    fun pause() {
        val logDebugVerbose =
                "ad monitor [show]: [BannerAdsView] [onPause] adPosition=$adPosition adId=${adPositionData?.getAdUnitId(waterfallLevel)}"
        AppLog.i(LOG_TAG, logDebugVerbose)
        AppDiagnostics.log(logDebugVerbose)
        adManagerView?.pause()
        adView?.pause()
    }

    fun resume() {
        val logDebugVerbose = "BannerAdsView AdManagerAdView onResume"
        AppLog.i(LOG_TAG, logDebugVerbose)
        AppDiagnostics.log(logDebugVerbose)
        adManagerView?.resume()
        adView?.resume()
    }

    /**
     * Leaves the view and the subscription untouched. The next startShowAd always rebuilds,
     * because a null stored position differs from any position passed in.
     */
    fun clearPosition() {
        adPosition = null
        adPositionData = null
    }

    private fun showAd(adPosition: AdPosition, adPositionData: AdDataItem, maxDrawableHeight: Int?) {
        "ad monitor [show]: [BannerAdsView] [start] adPosition=$adPosition adPositionData=$adPositionData".apply {
            AppLog.i(LOG_TAG, this)
            AppDiagnostics.log(this)
        }
        when (adPositionData.getAdFormat()) {
            AdFormat.BANNER_STYLE_AD,
            AdFormat.BANNER_ADAPTIVE_STYLE_AD -> {
                // Any earlier banner is destroyed before the new one is built, so only one ad view
                // is ever held.
                adManagerView?.destroy()
                adManagerView = null
                adView?.destroy()
                adView = null
                // Built with the application context instead of this view's context.
                val adManagerAdView = AdManagerAdView(ADFreeBaseApplication.getInstance())
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    adManagerAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
                // The parameter, not the field: a clearPosition in between leaves the id in place.
                adPositionData.getAdUnitId(waterfallLevel)?.let { adUnitId ->
                    adManagerAdView.setAdUnitId(adUnitId)
                }
                // Always requests the 300x250 dp size, whether the format is the plain or the
                // adaptive banner.
                adManagerAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE)
                val dp300 = DisplayUtils.dpToPx(adManagerAdView.getContext(), 300f)
                val dp250 = DisplayUtils.dpToPx(adManagerAdView.getContext(), 250f)
                // A null limit or one of at least 250 dp in pixels keeps the natural size.
                // Otherwise the view is fixed at 300x250 dp and scaled.
                if (maxDrawableHeight == null || maxDrawableHeight >= dp250) {
                    adManagerAdView.setLayoutParams(LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                } else {
                    // Shrink the 300x250 dp view so it fits into the available height.
                    adManagerAdView.setLayoutParams(LinearLayout.LayoutParams(dp300.toInt(),
                            dp250.toInt()))
                    // With density 2, dp250 is 500 px and dp300 is 600 px, so a limit of 400 px
                    // gives a scale of 400 / 500 = 0.8 on both axes.
                    adManagerAdView.scaleY = maxDrawableHeight / dp250
                    adManagerAdView.scaleX = adManagerAdView.scaleY
                    // The pivot sits at the bottom centre, so the shrunken ad stays centred
                    // horizontally and anchored to the bottom edge.
                    adManagerAdView.pivotX = dp300 / 2
                    adManagerAdView.pivotY = dp250
                }
                removeAllViews()
                addView(adManagerAdView)
                // Listeners are attached before loadAd so that the load callbacks reach them.
                adManagerAdView.setAdListener(adListener)
                adManagerAdView.setOnPaidEventListener(paidEventListener)
                val adRequest = AdManagerAdRequest.Builder().build()
                adManagerAdView.loadAd(adRequest)
                // Stored only after loading starts, and pause, resume and destroy act on this
                // reference.
                this.adManagerView = adManagerAdView
            }
            else -> {
            }
        }
    }

    /**
     * When no data item exists for the position, the call returns and keeps the current banner,
     * data and subscription.
     */
    fun startShowAd(adPosition: AdPosition, maxDrawableHeight: Int?) {
        val adPositionData = FreeAdsManager.getInstance().getAdsConfig().getPositions()
                .findAdDataItem(adPosition) ?: return
        // The view is rebuilt when the looked-up data differs from the stored data or the position
        // has changed. Otherwise the call returns without changes.
        if (!adPositionData.isSameAs(this.adPositionData) || this.adPosition != adPosition) {
            this.adPosition = adPosition
            this.adPositionData = adPositionData
            // The old subscription is disposed first, so emissions bound to an earlier position or
            // data can no longer call showAd.
            adDisposable?.dispose()
            adDisposable = null
            adDisposable = FreeAdsManager.getInstance().observeAdsEnabled()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ enabled ->
                        // Only an enabled emission shows the banner.
                        if (enabled) {
                            // The lambda uses the captured parameters, so a clearPosition in
                            // between does not change what is shown. A false emission leaves any
                            // existing banner in place.
                            showAd(adPosition, adPositionData, maxDrawableHeight)
                        }
                    }, {
                        "ad monitor [init]: BannerAdsView startShowAd initGoogleAds Failed [adPosition=${this.adPosition} adId=${this.adPositionData?.getAdUnitId(
                                waterfallLevel)}]".apply {
                            // The error ends the subscription, so no banner is shown again until
                            // startShowAd rebuilds. The message reads the fields, which may be
                            // null by then.
                            AppLog.e(LOG_TAG, this, it)
                            AppDiagnostics.log(this, it)
                        }
                    })
        }
    }

    /**
     * Every callback only logs. A load failure is mapped through AdErrorMapper and is not retried
     * here.
     */
    private val adListener = object : AdListener() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            val adLoadErrorFinal = AdErrorMapper.fromLoadAdError(loadAdError)
            val logDebugVerbose = "ad monitor [show]: [BannerAdsView] [onAdFailedToLoad] " +
                    "adPosition=$adPosition adId=${adPositionData?.getAdUnitId(waterfallLevel)}"
            AppLog.e(LOG_TAG, logDebugVerbose, adLoadErrorFinal)
            AppDiagnostics.log(logDebugVerbose, adLoadErrorFinal)
        }

        override fun onAdClosed() {
            val logDebugVerbose = "ad monitor [show]: [BannerAdsView] [onAdClosed] " +
                    "adPosition=$adPosition adId=${adPositionData?.getAdUnitId(waterfallLevel)}"
            AppLog.i(LOG_TAG, logDebugVerbose)
            AppDiagnostics.log(logDebugVerbose)
        }

        override fun onAdOpened() {
            val logDebugVerbose = "ad monitor [show]: [BannerAdsView] [onAdOpened] " +
                    "adPosition=$adPosition adId=${adPositionData?.getAdUnitId(waterfallLevel)}"
            AppLog.i(LOG_TAG, logDebugVerbose)
            AppDiagnostics.log(logDebugVerbose)
        }

        override fun onAdLoaded() {
            val logDebugVerbose = "ad monitor [show]: [BannerAdsView] [onAdLoaded] " +
                    "adPosition=$adPosition adId=${adPositionData?.getAdUnitId(waterfallLevel)}"
            AppLog.i(LOG_TAG, logDebugVerbose)
            AppDiagnostics.log(logDebugVerbose)
        }

        override fun onAdClicked() {
            val logDebugVerbose = "ad monitor [show]: [BannerAdsView] [onAdClicked] " +
                    "adPosition=$adPosition adId=${adPositionData?.getAdUnitId(waterfallLevel)}"
            AppLog.i(LOG_TAG, logDebugVerbose)
            AppDiagnostics.log(logDebugVerbose)
        }
    }

    // Forwards paid events together with the current position and ad unit.
    private val paidEventListener = OnPaidEventListener { adValue ->
        val adPositionData = adPositionData
        val adPosition = adPosition
        val adUnitId = adPositionData?.getAdUnitId(waterfallLevel)
        if (adPositionData != null && adPosition != null && adUnitId != null) {
            AdAnalytics.trackAdValueDetails(null, adPosition.key, adPositionData.getName(),
                    adUnitId, adValue)
        }
    }

    companion object {
        /**
         * The simple class name is used as the tag for every log line in this view.
         */
        private val LOG_TAG = BannerAdsView::class.java.simpleName
    }
}
