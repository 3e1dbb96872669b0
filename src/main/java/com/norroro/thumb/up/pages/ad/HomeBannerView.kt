/*
 * Shows one bottom-of-home ad, either a banner or a native ad, for a position chosen by whether
 * the VPN is connected. bind waits for app init, then inflateViews builds both child views and
 * subscribes this view to EventBus. reload picks the position, and refreshAd reads its configured
 * ad format to choose which child is shown and started. VPN-status and ad-position events, plus
 * height changes, run reload again. pause, resume and stop pass lifecycle calls to both children,
 * and stop also unsubscribes from EventBus.
 */
package com.norroro.thumb.up.pages.ad

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.norroro.thumb.up.R
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.ads.enums.AdFormat
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import com.valtavo.logic.core.pages.base.AutoDisposable
import sdk.vpn.free.core.bean.ads.AdDataItem
import app.event.AdPositionDataChanged
import app.event.EventMessage
import app.event.EventType
import app.event.VpnStatusChanged
import app.vpn.proxy.manager.ProxyServiceManager
import app.page.dialog.bindDisposable
import app.resources.AppDiagnostics
import app.resources.AppLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A View that shows native ad or banner ad at home page bottom
 */
class HomeBannerView: LinearLayout, View.OnClickListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Stays null until setMaxHeight is called. It is passed as the height cap to every child show,
     * fetch and refresh call.
     */
    private var maxHeight: Int? = null

    /**
     * Stays null until inflateViews runs, so every child call made through ?. before then does
     * nothing.
     */
    private var childViews: ChildViews? = null

    data class ChildViews(
        val banner_ads_view: BannerAdsView,
        val native_ads_view: NativeAdsView,
    )

    /**
     * The layout is inflated with no parent, so its layout params are set here by hand. The
     * EventBus registration is undone in stop. If a max height was already given, the first ad
     * loads at once.
     */
    fun inflateViews() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(R.layout.layout_home_banner_thumb_lite, null)
        val bannerAdsView = rootView.findViewById<BannerAdsView>(R.id.banner_ads_view)
        val nativeAdsView = rootView.findViewById<NativeAdsView>(R.id.native_ads_view)
        childViews = ChildViews(
            bannerAdsView,
            nativeAdsView
        )
        rootView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        addView(rootView)
        EventBus.getDefault().register(this)
        if (maxHeight != null) {
            reload()
        }
    }

    /**
     * Without app init done, inflation and the child start wait for the init observable on the
     * main thread. Errors are ignored, and the subscription is released with autoDisposable.
     */
    fun bind(autoDisposable: AutoDisposable) {
        if (ADFreeBaseApplication.getInstance().initDone) {
            inflateViews()
            childViews?.banner_ads_view?.initGoogleAdsAndShow(autoDisposable)
            childViews?.native_ads_view?.load(autoDisposable)
        } else {
            ADFreeBaseApplication.getInstance().createInitObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    inflateViews()
                    childViews?.banner_ads_view?.initGoogleAdsAndShow(autoDisposable)
                    childViews?.native_ads_view?.load(autoDisposable)
                }, { })
                .bindDisposable(autoDisposable)
        }
    }

    fun stop() {
        childViews?.banner_ads_view?.destroy()
        childViews?.native_ads_view?.destroyAd()
        EventBus.getDefault().unregister(this)
    }

    fun pause() {
        childViews?.banner_ads_view?.pause()
        childViews?.native_ads_view?.onHidden()
    }

    fun resume() {
        childViews?.banner_ads_view?.resume()
        // This forces a refetch of the last position, capped at maxHeight.
        childViews?.native_ads_view?.refresh(maxHeight)
    }

    /**
     * Clearing the native view's remembered position and config makes its next fetchAd run instead
     * of skipping an unchanged position. Otherwise the native view skips a fetch when its position
     * and config are unchanged.
     */
    fun reload() {
        childViews?.let { views ->
            views.banner_ads_view.clearPosition()
            views.native_ads_view.reset()
        }
        // A connected VPN selects MAIN_DOWN_LINKED, and any other state selects MAIN_DOWN.
        val adPosition = if (ProxyServiceManager.getInstance().getVpnStatusInfo().state == VPNStatus.CONNECTED) {
            AdPosition.MAIN_DOWN_LINKED
        } else {
            AdPosition.MAIN_DOWN
        }
        refreshAd(adPosition)
    }

    /**
     * With no config item for the position, both children are hidden. Formats other than the three
     * handled here match no branch, so visibility stays as it was.
     */
    fun refreshAd(adPosition: AdPosition) {
        val adDataItem: AdDataItem? =
            FreeAdsManager.getInstance().getAdsConfig().getPositions().findAdDataItem(adPosition)
        val message = "HomeBannerView refreshHomeBannerAd: adPosition=$adPosition".also {
            AppLog.log("HomeBannerView", it)
        }
        AppDiagnostics.record(message)
        when {
            adDataItem == null -> {
                childViews?.banner_ads_view?.visibility = View.GONE
                childViews?.native_ads_view?.visibility = View.GONE
            }
            adDataItem.getAdFormat() === AdFormat.BANNER_STYLE_AD || adDataItem.getAdFormat() === AdFormat.BANNER_ADAPTIVE_STYLE_AD -> {
                childViews?.banner_ads_view?.visibility = View.VISIBLE
                childViews?.native_ads_view?.visibility = View.GONE
                childViews?.banner_ads_view?.destroy()
                childViews?.banner_ads_view?.startShowAd(adPosition, maxHeight)
            }
            adDataItem.getAdFormat() === AdFormat.NATIVE_STYLE_AD -> {
                childViews?.banner_ads_view?.visibility = View.GONE
                childViews?.native_ads_view?.visibility = View.VISIBLE
                childViews?.native_ads_view?.destroyAd()
                // force is false, but reload has just reset the native view, so a new fetch still
                // starts.
                childViews?.native_ads_view?.fetchAd(adPosition, false, maxHeight)
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(it: EventMessage) {
        when (it.type) {
            EventType.ON_VPN_STATUS_CHANGED -> {
                val vpnStatusChanged = it as VpnStatusChanged
                // && binds tighter than ||, so this reloads on a change into CONNECTED, or on any
                // STOPPED event even if the state did not change. For example, CONNECTED to
                // CONNECTED only destroys the current ads.
                if (vpnStatusChanged.previousState !== vpnStatusChanged.state && vpnStatusChanged.state === VPNStatus.CONNECTED ||
                    vpnStatusChanged.state === VPNStatus.STOPPED
                ) {
                    reload()
                } else {
                    childViews?.banner_ads_view?.destroy()
                    childViews?.native_ads_view?.destroyAd()
                }
            }
            EventType.ON_AD_POSITION_DATA_CHANGED -> {
                val adPositionDataChanged = it as AdPositionDataChanged
                // Only the two bottom positions this view can show trigger a reload.
                if (adPositionDataChanged.adPosition===AdPosition.MAIN_DOWN ||
                    adPositionDataChanged.adPosition===AdPosition.MAIN_DOWN_LINKED) {
                    reload()
                }
            }
            else -> {
            }
        }
    }

    fun setMaxHeight(maxHeight: Int) {
        // A repeated value does nothing, so setMaxHeight(600) twice reloads once. Before inflation
        // the value is only stored, and inflateViews does the reload.
        if (this.maxHeight==null || this.maxHeight!=maxHeight) {
            this.maxHeight = maxHeight
            if (childViews!=null) {
                reload()
            }
        }
    }
}
