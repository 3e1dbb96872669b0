/*
 * Runs the splash for a return to an already running app: once app setup is done, it shows the
 * hot-start opening ad, then turns ads off and closes with RESULT_OK and a result extra of true.
 * As on the cold screen, onResume starts init only when pendingInit is set and no ad is showing,
 * and onPause re-arms it. There is no login here. An ad that is not ready, fails, or finishes
 * after starting ends in finishWithResult.
 */
package com.norroro.thumb.up.pages.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.vpn.proxy.manager.ProxyServiceManager
import app.page.dialog.bindDisposable
import app.resources.AppDiagnostics
import app.resources.AppLog
import app.util.DisplayUtils

class HotGuideActivity : BaseSwipeBackActivity() {

    private var pendingInit = false
    private var adShowing = false

    override fun onInitialize(savedInstanceState: Bundle?) {
        swipeBackEnabled = false
        DisplayUtils.setStatusBarTransparent(this)
        pendingInit = true
        adShowing = false
    }

    override fun onNewIntentReceived(intent: Intent?) {
        super.onNewIntentReceived(intent)
        pendingInit = true
        adShowing = false
    }

    /**
     * The result is set before the screen finishes so the caller receives it. The extra is true
     * whether or not an ad was shown.
     */
    private fun finishWithResult() {
        FreeAdsManager.getInstance().setAdsEnabled(false)
        val intent = Intent().apply {
            putExtra("result", true)
        }
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    private fun loadAndShowAd() {
        logGuideEvent("Hot Open start show ad")
        val firstConnected = ADFreeBaseApplication.getPreferences()
            .getLong("first_connected_succeed_tip", 0L) != 0L
        val vpnInfo = ProxyServiceManager.getInstance().getVpnStatusInfo()
        val vpnConnected = vpnInfo.state == VPNStatus.CONNECTED
        // Uses the same rule as the cold screen with hot slots: CONNECTED gives OPEN_HOT_LINKED.
        // Otherwise, a non-zero first-connect time gives OPEN_HOT_UNLINK and 0 gives
        // OPEN_HOT_FIRST.
        val position = if (vpnConnected) {
            AdPosition.OPEN_HOT_LINKED
        } else if (firstConnected) {
            AdPosition.OPEN_HOT_UNLINK
        } else {
            AdPosition.OPEN_HOT_FIRST
        }
        val adStr = "splash windows start[Hot]: isColdStart=false adPosition=$position" +
            " vpnState.state=${vpnInfo.state}"
        AppLog.log("DFreeAdsGuide", adStr)
        AppDiagnostics.logMessage(adStr)
        val ready = FreeAdsManager.getInstance().isAdReady(position)

        // An ad already on screen counts as not ready here, so a call made during one closes the
        // screen instead of stacking a second ad.
        if (!ready || adShowing) {
            adShowing = false
            logGuideEvent("$position show failed, no ad set, enter next page")
            finishWithResult()
        } else {
            logGuideEvent("$position: Start fetch")
            FreeAdsManager.getInstance().showAd(position).subscribe(
                { res -> onStepChanged(position, res) },
                { err -> onStepError(position, err) }
            ).bindDisposable(autoDisposable())
        }
    }

    private fun init() {
        if (ADFreeBaseApplication.getInstance().initDone) {
            loadAndShowAd()
        } else {
            // An error from app setup goes on as a failed setup does, so the screen still ends
            // with its result.
            ADFreeBaseApplication.getInstance().createInitObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onInitDone(it) },
                    { onInitDone(false) }
                )
                .bindDisposable(autoDisposable())
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving while no ad covers the screen re-arms the flow for the next resume.
        if (!adShowing) {
            pendingInit = true
        }
    }

    override fun onResume() {
        super.onResume()
        if (pendingInit && !adShowing) {
            pendingInit = false
            init()
        }
    }

    private fun logGuideEvent(msg: String) {
        val appConfig = ADFreeBaseApplication.getInstance().appConfig
        if (appConfig.isLogEnabled) {
            AppLog.log(TAG, "Guide Listener: $msg")
        }
    }

    private fun onStepChanged(position: AdPosition, step: Pair<AdShowStep, *>) {
        when (step.first) {
            AdShowStep.START_SHOW -> {
                adShowing = true
                logGuideEvent("$position: fetch success and start show")
            }

            AdShowStep.FINISH_SHOW -> {
                // A FINISH_SHOW with no prior START_SHOW is ignored.
                if (adShowing) {
                    adShowing = false
                    logGuideEvent("$position: show finish and enter next page")
                    finishWithResult()
                }
            }

            else -> {}
        }
    }

    private fun onStepError(position: AdPosition, msg: Throwable) {
        adShowing = false
        logGuideEvent("$position show failed, enter next page: ${msg.message}")
        finishWithResult()
    }

    /**
     * The setup result is ignored, so even a failed setup goes on to the ad.
     */
    private fun onInitDone(done: Boolean) {
        loadAndShowAd()
    }

    companion object {

        private const val TAG = "HotGuideActivity"
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun getMenuResId(): Int? {
        return null
    }

    override fun isStatusBarTinted(): Boolean {
        return false
    }

}
