/*
 * Receives callbacks from the remote proxy service and turns them into state changes on
 * ProxyServiceManager and EventBus posts. A CONNECTED report waits up to 5000 ms for the network
 * to confirm the tunnel. It then resets the node info, subscribes to link lookups and shows the
 * LINK_AFTER ad. The ad's start, finish or failure marks the state CONNECTED and, 500 ms later,
 * runs checkAutoSelectLineNode, which either calls loadStartupState or asks the user to switch
 * node. The manager's state, node info and two disposable slots are shared: the stop slot holds
 * the network wait and the start slot holds the ad subscription, and STOPPING, CONNECTING and the
 * delayed STOPPED check dispose both.
 */
package app.vpn.proxy.manager

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.RemoteException
import android.view.Window
import android.widget.TextView
import app.R
import app.event.EventMessage
import app.event.EventType
import app.event.VpnProxyDealFailed
import app.event.VpnTimeLeftChanged
import app.event.VpnTrafficUpdated
import app.resources.core.ProxyError
import app.bean.VpnLinkInfo
import app.model.VpnNodeInfo
import app.net.LinkUtils
import app.analytics.EventParams
import app.perf.PerfReporter
import app.resources.AppDiagnostics
import app.resources.AppLog
import app.util.ProxyLinkRepository
import app.util.ProxyTrafficTracker
import app.ads.DynamicConfigManager
import com.google.common.base.Strings
import com.valtavo.logic.core.aidl.IProxyServiceCallback
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNActionStopStyle
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import com.valtavo.logic.core.pages.home.HomeBaseActivity
import com.valtavo.logic.core.util.NetworkListenerHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus

internal class ProxyServiceCallback(private val manager: ProxyServiceManager) : IProxyServiceCallback.Stub() {
    /**
     * An unknown state code maps to STOPPED because getStatus returns null for it. Each branch
     * compares against the manager's current state, so a repeated report does not repeat its side
     * effects.
     */
    override fun onStateChanged(state: Int, unSupport: Boolean) {
        val stateNew = VPNStatus.getStatus(state) ?: VPNStatus.STOPPED
        val message = "ProxyService Life Manager onStateChanged newState=$stateNew oldState=${ProxyServiceManager.getVpnState(manager)} isNotSupportCountry=$unSupport"
        AppLog.d("ProxyServiceManager", message)
        AppDiagnostics.log(message)
        when (stateNew) {
            VPNStatus.STOPPING -> {
                if (ProxyServiceManager.getVpnState(manager) == stateNew) return
                // Cancels a pending network wait or ad subscription so it cannot move the state
                // forward once a stop has begun.
                ProxyServiceManager.getStopDisposable(manager)?.dispose()
                ProxyServiceManager.setStopDisposable(manager, null)
                ProxyServiceManager.getStartDisposable(manager)?.dispose()
                ProxyServiceManager.setStartDisposable(manager, null)
                ProxyServiceManager.setStatusWithTag(manager, "16", stateNew)
            }

            VPNStatus.CONNECTING -> {
                // Node info is cleared before the guards below, so it is cleared even when this
                // report is otherwise ignored.
                ProxyServiceManager.setVpnNodeInfo(manager, null)
                // A CONNECTING report during a stop is dropped, so a stop in progress is not
                // turned back into connecting.
                if (ProxyServiceManager.getVpnState(manager) == VPNStatus.STOPPING) return
                if (ProxyServiceManager.getVpnState(manager) == stateNew) return
                ProxyServiceManager.getStopDisposable(manager)?.dispose()
                ProxyServiceManager.setStopDisposable(manager, null)
                ProxyServiceManager.getStartDisposable(manager)?.dispose()
                ProxyServiceManager.setStartDisposable(manager, null)
                ProxyServiceManager.setStatusWithTag(manager, "13", stateNew)
            }

            VPNStatus.CONNECTED -> {
                // A stop was requested while the tunnel came up, so the service is told to stop
                // 100 ms later instead of finishing the connection.
                if (ProxyServiceManager.getVpnState(manager) == VPNStatus.STOPPING) {
                    manager.postDelayed({ stopVpnService() }, 100)
                    return
                }
                if (ProxyServiceManager.getVpnState(manager) == VPNStatus.CONNECTED) return
                // For an unsupported country the state goes to STOPPING, a failure event is posted
                // and a dialog is shown. No network wait or ad follows.
                if (unSupport) {
                    ProxyServiceManager.setStatusWithTag(manager, "14", VPNStatus.STOPPING)
                    AppLog.d("ProxyServiceManager", "ProxyService Life Manager the vpn will stop because country is not support")
                    AppDiagnostics.log("ProxyService Life Manager the vpn will stop because country is not support")
                    EventBus.getDefault().post(EventMessage(EventType.ON_VPN_PROXY_DEAL_FAILED_BECAUSE_COUNTRY_NOT_SUPPORT, ""))
                    manager.showNotSupportDialogAsync()
                } else {
                    AppLog.d("ProxyServiceManager", "ProxyService Life Manager vpn have connect success and waitVPNConnectedAsync")
                    AppDiagnostics.log("ProxyService Life Manager vpn have connect success and waitVPNConnectedAsync")
                    // Both the success and failure handlers run on the main thread and continue
                    // the same way, so a timed-out wait still reaches the ad and the
                    // node-selection check.
                    ProxyServiceManager.setStopDisposable(manager, NetworkListenerHelper.getInstance().waitVPNConnectedAsync(5000).observeOn(AndroidSchedulers.mainThread()).subscribe({ onWaitConnectSuccess(it) }, { onWaitConnectFailed(it) }))
                    ProxyServiceManager.notifyStatusStatic(manager, "15")
                }
            }

            VPNStatus.STOPPED -> {
                // Stamps the stop time on the current session before the delayed check.
                ProxyServiceManager.getVpnNodeInfo(manager)?.stopTime = System.currentTimeMillis()

                // After 500 ms, if the manager's state is still not STOPPED, subscriptions are
                // cancelled and stopServiceFromCallback runs. If the state already is STOPPED,
                // nothing happens.
                manager.postDelayed({ resetStateIfChanged(stateNew) }, 500)
            }

            else -> {}
        }
    }

    /**
     * The status only goes to the log. jsonStr is still run through linkInfoObservableOf, and the
     * parsed value is not used.
     */
    override fun onDealSucceed(status: String, jsonStr: String) {
        AppLog.d("ProxyServiceManager", "ProxyService Life Manager ServiceCallback onDealSucceed: status=$status jsonStr=$jsonStr")

        when (status) {
            "connect", "disconnect" -> Unit
        }
        ProxyServiceManager.linkInfoObservableOf(manager, jsonStr)
            .subscribe({ ignoreDealResult(it) }, { ignoreDealError(it) })
    }

    override fun onDealFailed(status: String, jsonStr: String) {
        AppLog.d("ProxyServiceManager", "ProxyService Life Manager ServiceCallback onDealFailed: status=$status jsonStr=$jsonStr")
        when (status) {
            "connect", "in-connection", "disconnect" -> Unit
        }
        // fromJson yields null for text it cannot parse, and the event then carries code -1 with a
        // null error.
        val error = ProxyError.fromJson(jsonStr)
        EventBus.getDefault().post(VpnProxyDealFailed(status, error?.code ?: -1, error))
    }

    /**
     * With update=true the updating flag is always cleared. With update=false, only result=false
     * is handled, as a failed start. update=false with result=true does nothing here.
     */
    override fun onStartProxyResult(update: Boolean, result: Boolean, linkInfo: String, errorMsg: String?) {
        val message = "ProxyService Life Manager ServiceCallback onStartProxyResult: update=$update Result=$result LinkInfo=$linkInfo errorMsg=$errorMsg"
        AppLog.d("ProxyServiceManager", message)
        AppDiagnostics.log(message)
        if (update) {
            if (!result) {
                ProxyServiceManager.setUpdating(manager, false)
            } else {
                ProxyServiceManager.linkInfoObservableOf(manager, linkInfo).subscribe({ onProxyStartInfoLoaded(it) }, { ignoreStartError(it) })
                ProxyServiceManager.setUpdating(manager, false)
                // Runs an update that was queued while this one was in progress, after the
                // updating flag has been cleared.
                if (ProxyServiceManager.isPendingUpdate(manager)) manager.updateVpnServiceNow()
            }
        } else if (!update && !result) {
            manager.showOpenFailedSdk()

            // check startup error info
            if (errorMsg?.contains("Tun start failed", true) == true) {
                PerfReporter.report(EventParams(), 3, "Tip_Error_Reboot")
            }
        }
    }

    override fun onVPNTrafficUpdated(rxBytes: Long, txBytes: Long) {
        // Each callback's values are added to the session counters, which are therefore treated as
        // increments. The posted event carries this callback's values, not the running totals.
        ProxyServiceManager.getVpnNodeInfo(manager)?.apply {
            this.rxBytes += rxBytes
            this.txBytes += txBytes
        }
        EventBus.getDefault().post(VpnTrafficUpdated(ProxyServiceManager.formatTrafficStatic(manager, rxBytes), ProxyServiceManager.formatTrafficStatic(manager, txBytes), rxBytes, txBytes))
    }

    override fun onVPNTimerLeftChanged(seconds: Long) {
        EventBus.getDefault().post(VpnTimeLeftChanged(seconds))
    }

    /**
     * Stops with the BUTTON style. A RemoteException from a service that is already gone is
     * swallowed.
     */
    private fun stopVpnService() {
        try {
            ProxyTrafficTracker.onStop()
            ProxyServiceManager.getProxyService(manager)?.stop(VPNActionStopStyle.BUTTON.value)
        } catch (ignored: RemoteException) {
        }
    }

    private fun resetStateIfChanged(stateNew: VPNStatus) {
        if (ProxyServiceManager.getVpnState(manager) != stateNew) {
            ProxyServiceManager.getStopDisposable(manager)?.dispose()
            ProxyServiceManager.setStopDisposable(manager, null)
            ProxyServiceManager.getStartDisposable(manager)?.dispose()
            ProxyServiceManager.setStartDisposable(manager, null)
            ProxyServiceManager.stopServiceFromCallback(manager)
        }
    }

    /**
     * The ad subscription goes into the start slot, so a later STOPPING or CONNECTING report
     * cancels it.
     */
    fun showLinkAfterAd() {
        AppLog.d("ProxyServiceManager", "ProxyService Life Manager showLinkAfterAD")
        AppDiagnostics.log("ProxyService Life Manager showLinkAfterAD")
        val connectSuccessShowConfig = FreeAdsManager.getInstance().showAd(AdPosition.LINK_AFTER, false)
        ProxyServiceManager.setStartDisposable(manager,
            connectSuccessShowConfig.subscribe({
                onLinkAfterAdStart(it)
            }, {
                onLinkAfterAdShowFailed(it)
            }))
        ProxyServiceManager.notifyStatusStatic(manager, "21")
    }

    /**
     * Does nothing when there is no current session.
     */
    private fun applyLinkString(link: String?) {
        ProxyServiceManager.getVpnNodeInfo(manager)?.apply {
            this.linkInfo = link
        }
    }

    /**
     * The connected value is ignored, and success and failure lead to the same next steps.
     */
    private fun onWaitConnectSuccess(connected: Boolean?) {
        AppLog.d("ProxyServiceManager", "ProxyService Life Manager wait vpn connect Success")
        AppDiagnostics.log("ProxyService Life Manager wait vpn connect Success")
        resetTrafficAndSubscribe()
        showLinkAfterAd()
    }

    /**
     * An empty subscriber: the parsed value is received and not used.
     */
    private fun ignoreDealResult(info: VpnLinkInfo?) {}

    private fun ignoreDealError(error: Throwable?) {}

    private fun ignoreLinkError(error: Throwable?) {}

    private fun onWaitConnectFailed(error: Throwable?) {
        AppLog.e("ProxyServiceManager", "ProxyService Life Manager wait vpn connect Failed", error)
        AppDiagnostics.log("ProxyService Life Manager wait vpn connect Failed", error)
        resetTrafficAndSubscribe()
        showLinkAfterAd()
    }

    /**
     * START_SHOW promotes CONNECTING to CONNECTED as soon as the ad appears. FINISH_SHOW schedules
     * the node check 500 ms later. Any other step is ignored.
     */
    private fun onLinkAfterAdStart(result: Pair<AdShowStep?, Boolean>) {
        if (result.first == AdShowStep.START_SHOW) {
            AppLog.d("ProxyServiceManager", "ProxyService Life Manager AdsShowTypes.LINK_AFTER show start")
            AppDiagnostics.log("ProxyService Life Manager AdsShowTypes.LINK_AFTER show start")
            if (ProxyServiceManager.getVpnState(manager) == VPNStatus.CONNECTING) ProxyServiceManager.setStatusWithTag(manager, "17", VPNStatus.CONNECTED)
        } else if (result.first == AdShowStep.FINISH_SHOW) {
            manager.postDelayed({ onLinkAfterAdShowSuccess() }, 500)
        }
    }

    private fun onLinkAfterAdShowSuccess() {
        AppLog.d("ProxyServiceManager", "ProxyService Life Manager AdsShowTypes.LINK_AFTER show success and start checkAutoSelectLineNode")
        AppDiagnostics.log("ProxyService Life Manager AdsShowTypes.LINK_AFTER show success and start checkAutoSelectLineNode")
        checkAutoSelectLineNode()
    }

    /**
     * A failed ad still completes the connection and schedules the same node check, so the flow
     * never depends on the ad showing.
     */
    private fun onLinkAfterAdShowFailed(error: Throwable?) {
        AppLog.d("ProxyServiceManager", "ProxyService Life Manager AdsShowTypes.LINK_AFTER show Failed")
        AppDiagnostics.log("ProxyService Life Manager AdsShowTypes.LINK_AFTER show Failed")
        if (ProxyServiceManager.getVpnState(manager) == VPNStatus.CONNECTING) ProxyServiceManager.setStatusWithTag(manager, "18", VPNStatus.CONNECTED)
        manager.postDelayed({ recheckAutoSelectAfterAd() }, 500)
    }

    private fun recheckAutoSelectAfterAd() {
        AppLog.d("ProxyServiceManager", "ProxyService Life Manager AdsShowTypes.LINK_AFTER show success and start checkAutoSelectLineNode")
        AppDiagnostics.log("ProxyService Life Manager AdsShowTypes.LINK_AFTER show success and start checkAutoSelectLineNode")
        checkAutoSelectLineNode()
    }

    /**
     * Sets the address only when the info has a node with a link and a session exists.
     */
    private fun applyNodeInfo(info: VpnLinkInfo) {
        info.node?.link?.let { link ->
            ProxyServiceManager.getVpnNodeInfo(manager)?.apply {
                address = LinkUtils.getAddress(ADFreeBaseApplication.getInstance(), link)
            }
        }
    }

    private fun ignoreNodeError(error: Throwable?) {}

    /**
     * The loaded info is not read; it only triggers a fresh lookup of node and link data.
     */
    private fun onProxyStartInfoLoaded(info: VpnLinkInfo?) {
        subscribeNodeStreams()
        ProxyServiceManager.notifyStatusStatic(manager, "22")
    }

    /**
     * Two separate lookups, each written into whatever session is current when its result arrives.
     */
    fun subscribeNodeStreams() {
        val nodeSubscription = manager.queryLinkInfo()
        nodeSubscription.subscribe({ applyNodeInfo(it) }, { ignoreNodeError(it) })
        val linkSubscription = ProxyLinkRepository.queryLink()
        linkSubscription.subscribe({ applyLinkString(it) }, { ignoreLinkError(it) })
    }

    /**
     * A new VpnNodeInfo zeroes the traffic counters and stamps the start time. It must be set
     * before subscribing so that the lookup results land in the new session.
     */
    fun resetTrafficAndSubscribe() {
        ProxyServiceManager.setVpnNodeInfo(manager, VpnNodeInfo(startTime = System.currentTimeMillis()))
        subscribeNodeStreams()
    }

    /**
     * Acts only when CONNECTED; any other state is just logged. Every path that shows no dialog
     * ends in loadStartupState.
     */
    fun checkAutoSelectLineNode() {
        val selectLine = DynamicConfigManager.getInstance().getSelectedLineArea()
        if (ProxyServiceManager.getVpnState(manager) == VPNStatus.CONNECTED) {
            // "00" marks the automatic line selection mode
            if (selectLine == "00") {
                // The empty default sends a missing preference to the null-or-empty branch below.
                val selectLineCountryCode = ADFreeBaseApplication.getPreferences().getString("net_line_connect_country_code", "")
                val userCurrentCountryCode = DynamicConfigManager.getInstance().getCurrentCountry()
                val message = "ProxyService Life Manager checkAutoSelectLineNode start: selectLineCountryCode=$selectLineCountryCode userCurrentCountryCode=$userCurrentCountryCode"
                AppLog.d("ProxyServiceManager", message)
                AppDiagnostics.log(message)
                if (Strings.isNullOrEmpty(selectLineCountryCode) || Strings.isNullOrEmpty(userCurrentCountryCode)) {
                    AppLog.d("ProxyServiceManager", "ProxyService Life Manager checkAutoSelectLineNode success: country is null")
                    AppDiagnostics.log("ProxyService Life Manager checkAutoSelectLineNode success: country is null")
                    manager.loadStartupState()
                } else if (selectLineCountryCode.equals(userCurrentCountryCode, true)) {
                    val activity = ADFreeBaseApplication.getInstance().currentActivityRef.get()
                    // The dialog needs a foreground HomeBaseActivity. Without one this returns
                    // without calling loadStartupState.
                    if (activity == null || activity !is HomeBaseActivity || !activity.isForeground()) {
                        AppLog.d("ProxyServiceManager", "ProxyService Life Manager checkAutoSelectLineNode failed: no activity to show dialog")
                        AppDiagnostics.log("ProxyService Life Manager checkAutoSelectLineNode failed: no activity to show dialog")
                        return
                    }
                    val dialog = Dialog(activity)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.dialog_common_tip)
                    // The dialog can't be dismissed by back or outside taps, so one of the buttons
                    // must be chosen. "Later" calls loadStartupState, while "now" only posts the
                    // reconnect event.
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    val window = dialog.window
                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    val title = dialog.findViewById<TextView>(R.id.title)
                    val content = dialog.findViewById<TextView>(R.id.content)
                    val cancelButton = dialog.findViewById<TextView>(R.id.left_btn)
                    val okButton = dialog.findViewById<TextView>(R.id.right_btn)
                    title.setText(R.string.dialog_title_tip)
                    content.setText(R.string.dialog_content_change_other_node)
                    cancelButton.setText(R.string.dialog_button_change_node_later)
                    okButton.setText(R.string.dialog_button_change_node_now)
                    cancelButton.setOnClickListener {
                        dialog.dismiss()
                        manager.loadStartupState()
                    }
                    okButton.setOnClickListener {
                        dialog.dismiss()
                        EventBus.getDefault().post(EventMessage(EventType.ON_VPN_RECONNECT_BECAUSE_SAME_COUNTRY, ""))
                    }
                    activity.addDialog(dialog)
                    dialog.show()
                } else {
                    AppLog.d("ProxyServiceManager", "ProxyService Life Manager checkAutoSelectLineNode success: country is not same")
                    AppDiagnostics.log("ProxyService Life Manager checkAutoSelectLineNode success: country is not same")
                    manager.loadStartupState()
                }
            } else {
                AppLog.d("ProxyServiceManager", "ProxyService Life Manager checkAutoSelectLineNode success: not auto select line mode")
                AppDiagnostics.log("ProxyService Life Manager checkAutoSelectLineNode success: not auto select line mode")
                manager.loadStartupState()
            }
        } else {
            val message = "ProxyService Life Manager checkAutoSelectLineNode success: vpn status ${ProxyServiceManager.getVpnState(manager)} not correct"
            AppLog.d("ProxyServiceManager", message)
            AppDiagnostics.log(message)
        }
    }

    private fun ignoreStartError(error: Throwable?) {}
}
