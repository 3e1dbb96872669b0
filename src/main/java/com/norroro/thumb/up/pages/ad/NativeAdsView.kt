package com.norroro.thumb.up.pages.ad

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.ads.nativetemplates.TemplateView
import com.norroro.thumb.up.R
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import com.valtavo.logic.core.pages.base.AutoDisposable
import sdk.vpn.free.core.bean.ads.AdDataItem
import sdk.vpn.free.core.bean.ads.AdOperationItem
import ads.manager.AdAnalytics
import app.page.dialog.bindDisposable
import app.resources.AppDiagnostics
import app.resources.AppLog
import app.util.DisplayUtils
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Shows one ad of either class NativeAd, rendered through a TemplateView, or class
 * NativeCustomFormatAd, rendered from its named assets. The ad is scaled down to fit a given
 * height.
 */
class NativeAdsView: LinearLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Kept so that destroyAd can release the previous ad. It holds whatever AdOperationItem.getAd
     * returned.
     */
    private var nativeAd: Any? = null
    /**
     * adPosition and loadedAd remember the last fetch so fetchAd can skip an identical request.
     * reset clears both.
     */
    private var adPosition: AdPosition? = null
    private var loadedAd: AdDataItem? = null
    private var fetchSubscription: Disposable? = null

    fun inflateLayout() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val container = inflater.inflate(R.layout.ad_native_layout, null)
        container.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(container)
        // Starts hidden; showAd makes it visible once an ad arrives.
        visibility = View.GONE
    }

    fun load(autoDisposable: AutoDisposable) {
        if (ADFreeBaseApplication.getInstance().initDone) {
            inflateLayout()
        } else {
            ADFreeBaseApplication.getInstance().createInitObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        inflateLayout()
                    }, { })
                    .bindDisposable(autoDisposable)
        }
    }

    /**
     * Releases the current ad according to its concrete type, then drops the stored fetch
     * subscription.
     */
    fun destroyAd() {
        when (val customAd = nativeAd) {
            is NativeAd -> {
                customAd.destroy()
            }
            is NativeCustomFormatAd -> {
                customAd.destroy()
            }
        }
        fetchSubscription?.dispose()
        fetchSubscription = null
    }

    /**
     * Does nothing until fetchAd has stored a position. force=true bypasses the unchanged-config
     * check.
     */
    fun refresh(maxHeight: Int?) {
        if (adPosition != null) {
            fetchAd(adPosition!!, true, maxHeight)
        }
    }

    fun reset() {
        adPosition = null
        loadedAd = null
    }

    /**
     * Headline and caption come from the "Headline" and "Caption" assets. The media slot gets the
     * ad's video view when it has video. Otherwise it gets an ImageView from "MainImage" whose
     * click calls performClick("MainImage") on the ad.
     */
    fun populateCustomAd(nativeCustomTemplateAd: NativeCustomFormatAd, adView: View) {
        val headlineView = adView.findViewById<TextView>(R.id.headline_text_view)
        val captionView = adView.findViewById<TextView>(R.id.caption_text_view)
        headlineView.text = nativeCustomTemplateAd.getText("Headline")
        captionView.text = nativeCustomTemplateAd.getText("Caption")
        val mediaPlaceholder = adView.findViewById<FrameLayout>(R.id.media_placeholder)
        // Get the video controller for the ad.
        val videoController = nativeCustomTemplateAd.videoController

        // Log when video playback ends.
        videoController.setVideoLifecycleCallbacks(VideoEndCallback())

        if (videoController.hasVideoContent()) {
            // Add the ad's video view to the placeholder.
            val videoView = nativeCustomTemplateAd.videoMediaView
            mediaPlaceholder.addView(videoView)
        } else {
            val content = ImageView(context)
            content.adjustViewBounds = true
            val mainImage = nativeCustomTemplateAd.getImage("MainImage")
            content.setImageDrawable(mainImage?.drawable)
            content.setOnClickListener { nativeCustomTemplateAd.performClick("MainImage") }
            mediaPlaceholder.addView(content)
            AppLog.log("NativeAdsView", "Video status: Ad does not contain a video asset.")
            AppDiagnostics.record("Video status: Ad does not contain a video asset.")
       }
    }

    class VideoEndCallback: VideoController.VideoLifecycleCallbacks() {
        override fun onVideoEnd() {
            AppLog.log("NativeAdsView", "Video status: Video playback has ended.")
            AppDiagnostics.record("Video status: Video playback has ended.")
            super.onVideoEnd()
        }
    }

    fun showAd(adCache: AdOperationItem, maxHeight: Int?) {
        val nativeAdType = if (adCache.getAd() is NativeAd) "NativeAd" else if (adCache.getAd() is NativeCustomFormatAd) "NativeCustomFormatAd" else "unknown"
        val message = "ad monitor [show]: [NativeAdsView] [showAd] adPosition=${adCache.getAdPosition()} adId=${adCache.getAdId()} nativeAdType=$nativeAdType"
        AppLog.log("NativeAdsView", message)
        AppDiagnostics.record(message)
        visibility = View.VISIBLE
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The previous ad is destroyed before the new one is stored, so only one ad is held at a
        // time.
        destroyAd()
        nativeAd = adCache.getAd()
        if (adCache.getAd() is NativeAd) {
            val nativeAd: NativeAd = adCache.getAd() as NativeAd
            // The callback set with setOnPaidEventListener passes its value to
            // AdAnalytics.trackAdValue along with this cache entry.
            nativeAd.setOnPaidEventListener { AdAnalytics.trackAdValue(adCache, it) }
            val containerView = findViewById<FrameLayout>(R.id.fl_native_ad)

            val templateLayout = inflater.inflate(R.layout.ad_native_medium_template_view, null)
            val container: LinearLayout = templateLayout as LinearLayout
            containerView.removeAllViews()
            containerView.addView(container)
            val template = container.findViewById<TemplateView>(R.id.native_ad_template_view)
            // An alpha of 0 in ARGB makes the template background transparent.
            val templateStyle = NativeTemplateStyle.Builder()
                    .withMainBackgroundColor(ColorDrawable(0x00ffffff)).build()

            template.setStyles(templateStyle)
            template.setNativeAd(nativeAd)

        } else if (adCache.getAd() is NativeCustomFormatAd) {
            val customAd = adCache.getAd() as NativeCustomFormatAd
            val containerView = findViewById<FrameLayout>(R.id.fl_native_ad)
            val adView = inflater.inflate(R.layout.ad_native_custom_format_ads, null)
            populateCustomAd(customAd, adView)
            containerView.removeAllViews()
            containerView.addView(adView)
        }
        // Ad layouts are sized for 250dp. When maxHeight is smaller, the whole view is scaled
        // uniformly around its horizontal centre and the 250dp bottom edge. For example, at
        // density 3, 250dp is 750px, so a maxHeight of 600 gives a scale of 0.8. With room
        // enough the view is drawn at full size again.
        val expectedHeight = DisplayUtils.dpToPx(context, 250.0f)
        if (maxHeight != null && maxHeight < expectedHeight) {
            scaleY = maxHeight.toFloat() / expectedHeight
            scaleX = scaleY
            pivotX = width.toFloat() / 2
            pivotY = expectedHeight.toFloat()
        } else {
            scaleY = 1f
            scaleX = 1f
        }
    }

    fun fetchAd(adPosition: AdPosition, force: Boolean, maxHeight: Int?) {
        val adData = FreeAdsManager.getInstance().getAdsConfig().getPositions().findAdDataItem(adPosition)
        // A missing config item returns before any state is stored, so a later call retries.
        if (adData == null) {
            return
        }
        // Skips the fetch when it is not forced, the config item is unchanged from the last loaded
        // one, and the position is the same.
        if (!force && !adData.isChangedFrom(loadedAd) && this.adPosition == adPosition) {
            return
        }
        this.adPosition = adPosition
        loadedAd = adData
        val message = "ad monitor [fetch]: [NativeAdsView] adPosition=${adPosition}"
        AppLog.log("NativeAdsView", message)
        AppDiagnostics.record(message)
        // Once the position reports available, the cached ad is read from the manager and shown. A
        // null cache is ignored, and errors are only logged. A fetch still pending is dropped.
        fetchSubscription?.dispose()
        fetchSubscription = FreeAdsManager.getInstance().observeAdAvailable(adPosition)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val messageSuccess = "ad monitor [fetch]: [NativeAdsView] [success] adPosition=${adPosition}"
                AppLog.log("NativeAdsView", messageSuccess)
                AppDiagnostics.record(messageSuccess)
                val adCache = FreeAdsManager.getInstance().getAd(adPosition)
                if (adCache != null) {
                    showAd(adCache, maxHeight)
                }
            }, {
                val messageFail = "ad monitor [fetch]: [NativeAdsView] [failed] adPosition=${adPosition} error=${it.message}"
                AppLog.log("NativeAdsView", messageFail)
                AppDiagnostics.record(messageFail)
            })
    }

    fun onHidden() {
    }
}
