/*
 * Drives the home screen's bottom ad slot. It chooses between MAIN_DOWN and MAIN_DOWN_LINKED
 * depending on whether the VPN is connected, then looks up that position's config. It listens on
 * EventBus on the main thread. It refreshes when the VPN changes to CONNECTED, on any STOPPED
 * event, and when the config for either home position changes. refreshBannerAd branches on the
 * configured ad format.
 */
package com.valtavo.logic.core.pages.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.ads.enums.AdFormat
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import app.event.AdPositionDataChanged
import app.event.EventMessage
import app.event.EventType
import app.event.VpnStatusChanged
import app.vpn.proxy.manager.ProxyServiceManager
import app.resources.AppDiagnostics
import app.resources.AppLog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeBannerView : LinearLayout, View.OnClickListener {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    class AdViews() {
        fun getNativeAdsView(): NativeAdsView {
            throw NullPointerException()
        }

        fun getBannerAdsView(): BannerAdsView {
            throw NullPointerException()
        }
    }

    /**
     * A non-null value marks a fixed slot, and refreshAd then returns at once.
     */
    var adPosition: AdPosition? = null
    var adViews: AdViews? = null

    override fun onClick(view: View?) {
        when (view?.id) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        if (event.type == EventType.ON_VPN_STATUS_CHANGED) {
            val vpnStatusEvent = (event as VpnStatusChanged)
            // Example: previous STOPPED with state CONNECTED refreshes. CONNECTED with CONNECTED
            // does not. STOPPED with STOPPED still refreshes, because the STOPPED test ignores the
            // previous state.
            if ((vpnStatusEvent.previousState != vpnStatusEvent.state && vpnStatusEvent.state == VPNStatus.CONNECTED)
                || vpnStatusEvent.state == VPNStatus.STOPPED
            ) {
                refreshAd()
            } else {
                adViews?.getBannerAdsView()
                adViews?.getNativeAdsView()
            }
        }
        // 自定义广告位数据配置发生变化
        else if (event.type == EventType.ON_AD_POSITION_DATA_CHANGED) {
            val event1 = (event as AdPositionDataChanged)
            val tempAdPosition = event1.adPosition
            // 更新首页底部广告位
            if (tempAdPosition == AdPosition.MAIN_DOWN
                || tempAdPosition == AdPosition.MAIN_DOWN_LINKED
            ) {
                refreshAd()
            }
        }

    }

    fun refreshAd() {
        // 已设置固定位置时不刷新
        if (adPosition != null) {
            return
        }
        adViews?.getBannerAdsView()
        adViews?.getNativeAdsView()
        // The position comes from the proxy service's current status, not from the event that
        // triggered the refresh.
        val vpnStatusInfo = ProxyServiceManager.getInstance().getVpnStatusInfo()
        val currentPageAdPosition =
            if (vpnStatusInfo.status == VPNStatus.CONNECTED) {
                AdPosition.MAIN_DOWN_LINKED
            } else {
                AdPosition.MAIN_DOWN
            }
        refreshBannerAd(currentPageAdPosition)
    }

    /**
     * The parameter shadows the adPosition field, so the lookup uses the position passed in and
     * the fixed-slot field is not consulted here.
     */
    fun refreshBannerAd(adPosition: AdPosition) {
        val bannerAdDataItem = FreeAdsManager.getInstance().getAdsConfig()
            .positions.findAdDataItem(adPosition)
        val msg = "HomeBannerView refreshHomeBannerAd: adPosition=${adPosition}"
        AppLog.debug("HomeBannerView", msg)
        AppDiagnostics.logAdEvent(msg)
        // With no config, bannerAd is cleared. A banner or adaptive banner format assigns the
        // config to the banner view. The native format only touches the native view. Any other
        // format does nothing.
        if (bannerAdDataItem == null) {
            // 暂无广告配置
            adViews?.getBannerAdsView()?.apply {
                bannerAd = null

            } ?: adViews?.getNativeAdsView()

        } else if (bannerAdDataItem.adFormat == AdFormat.BANNER_STYLE_AD || bannerAdDataItem.adFormat == AdFormat.BANNER_ADAPTIVE_STYLE_AD) {
            adViews?.getBannerAdsView()
            adViews?.getNativeAdsView()

            adViews?.getBannerAdsView()?.apply {
                bannerAd = bannerAdDataItem
            } ?: adViews?.getBannerAdsView()

        } else if (bannerAdDataItem.adFormat == AdFormat.NATIVE_STYLE_AD) {
            adViews?.getBannerAdsView()
            adViews?.getNativeAdsView()

            adViews?.getNativeAdsView() ?: adViews?.getNativeAdsView()
        }
    }
}
