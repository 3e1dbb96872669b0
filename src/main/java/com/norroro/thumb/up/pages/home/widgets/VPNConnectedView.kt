/*
 * Shows the connected-state panel with remaining time, an extend button and a disconnect button,
 * and keeps it in step with the VPN. bindTo inflates the layout once application init is done,
 * either at once or when the init observable emits on the main thread. initView then registers
 * with EventBus and pulls the current status and time left from ProxyServiceManager. After that,
 * onMessageEvent applies status, time-left and duration-config events. childViews stays null until
 * initView runs, so any update before then is dropped by the safe calls. The EventBus registration
 * made in initView is undone only by unregisterEventBus.
 */
package com.norroro.thumb.up.pages.home.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.event.EventMessage
import app.event.EventType
import app.event.VpnStatusChanged
import app.event.VpnTimeLeftChanged
import app.ads.DynamicConfigManager
import app.vpn.proxy.manager.ProxyEventListener
import app.vpn.proxy.manager.ProxyServiceManager
import app.page.dialog.bindDisposable
import app.vpn.lib.common.util.VpnActionHelper
import com.norroro.thumb.up.R
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.pages.base.AutoDisposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.floor

class VPNConnectedView : LinearLayout {

    private var listener: ConnectedViewListener? = null

    /**
     * Maps a status to visibility: visible only while CONNECTED, INVISIBLE (keeping its layout
     * space) for CONNECTING and STOPPED. On STOPPED the extend label is refreshed before hiding;
     * any other state leaves visibility as it is.
     */
    private val vpnStatusListener = object : ProxyEventListener {
        override fun onEvent(messageVpnStatus: VpnStatusChanged) {
            when (messageVpnStatus.state) {
                VPNStatus.CONNECTING -> this@VPNConnectedView.visibility = View.INVISIBLE
                VPNStatus.CONNECTED -> this@VPNConnectedView.visibility = View.VISIBLE
                VPNStatus.STOPPED -> {
                    this@VPNConnectedView.updateExtendText()
                    this@VPNConnectedView.visibility = View.INVISIBLE
                }
                else -> {
                }
            }
        }
    }

    /**
     * Holds the four inflated children; equality compares the view references field by field and
     * the hash combines them with the usual 31 multiplier.
     */
    class ChildViews(tv_vpn_connected_time_left: TextView, btn_vpn_extend: View, tv_vpn_extend: TextView, btn_vpn_disconnect: View) {
        val timeLeftText: TextView = tv_vpn_connected_time_left
        val extendButton: View = btn_vpn_extend
        val extendText: TextView = tv_vpn_extend
        val disconnectButton: View = btn_vpn_disconnect

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is ChildViews) {
                return false
            }
            if (timeLeftText != other.timeLeftText) {
                return false
            }
            if (extendButton != other.extendButton) {
                return false
            }
            if (extendText != other.extendText) {
                return false
            }
            if (disconnectButton != other.disconnectButton) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            return ((timeLeftText.hashCode() * 31 + extendButton.hashCode()) * 31 + extendText.hashCode()) * 31 + disconnectButton.hashCode()
        }

        override fun toString(): String {
            return "ChildViews(tv_vpn_connected_time_left=$timeLeftText, btn_vpn_extend=$extendButton, tv_vpn_extend=$extendText, btn_vpn_disconnect=$disconnectButton)"
        }
    }

    /**
     * null until initView has inflated the layout.
     */
    private var childViews: ChildViews? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun initView() {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so the XML root's layout params are not applied; addView gives
        // it MATCH_PARENT in both directions instead.
        val view = inflater.inflate(R.layout.layout_vpn_connected_view_thumb_lite, null)
        val tvTimeLeft = view.findViewById<TextView>(R.id.tv_vpn_connected_time_left)
        val vExtend = view.findViewById<View>(R.id.btn_vpn_extend)
        val tvExtend = view.findViewById<TextView>(R.id.tv_vpn_extend)
        val vDisconnect = view.findViewById<View>(R.id.btn_disconnect)
        childViews = ChildViews(tvTimeLeft, vExtend, tvExtend, vDisconnect)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Registration comes after childViews is set, so the first delivered event already finds
        // the views.
        EventBus.getDefault().register(this)
        // The subscriber is not sticky, so status posted before registration is never delivered;
        // the current value is read directly here.
        refreshStatus()
        updateExtendText()
        childViews?.extendButton?.setOnClickListener {
            // The extend target is read when the button is clicked, not when the listener is set.
            VpnActionHelper.startExtend(ProxyServiceManager.getInstance().getExtendTarget())
        }
        childViews?.disconnectButton?.setOnClickListener {
            listener?.onDisconnectRequested()
        }
        // Seeds the time-left text; later values arrive through ON_VPN_TIME_LEFT_CHANGED.
        updateTimeLeft(ProxyServiceManager.getInstance().getAliveLimitSeconds())
    }

    /**
     * [autoDisposable] 绑定到 [AutoDisposable]
     */
    fun bindTo(autoDisposable: AutoDisposable) {
        if (ADFreeBaseApplication.getInstance().initDone) {
            initView()
        } else {
            // The subscription is tied to autoDisposable so it ends with its owner; errors are
            // swallowed, leaving the view empty.
            ADFreeBaseApplication.getInstance().createInitObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    initView()
                }, {

                })
                .bindDisposable(autoDisposable)
        }
    }

    /**
     * 注销 EventBus
     */
    fun unregisterEventBus() {
        EventBus.getDefault().unregister(this)
    }

    private fun updateExtendText() {
        val durationS = DynamicConfigManager.getInstance().getVpnDefaultDuration()
        // Converts seconds to whole minutes, rounding down: 3599 s gives 59, 3600 s gives 60.
        val extendM = floor(durationS.toDouble() / 60).toLong()
        // The resource string is formatted with the minute count as its single argument.
        childViews?.extendText?.text = String.format(context.getString(R.string.button_extend_text), extendM)
    }

    /**
     * 刷新当前的状态
     */
    fun refreshStatus() {
        val status = ProxyServiceManager.getInstance().getVpnStatusInfo()
        // Sends the polled status through the same listener the events use, so both paths set
        // visibility the same way.
        vpnStatusListener.onEvent(status)
    }

    private fun updateTimeLeft(num: Long) {
        childViews?.timeLeftText?.text = ProxyServiceManager.formatDuration(num)
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, where the view updates must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(it: EventMessage) {
        when (it.type) {
            EventType.ON_VPN_STATUS_CHANGED -> {
                // The cast relies on ON_VPN_STATUS_CHANGED messages being VpnStatusChanged; any
                // other type throws ClassCastException.
                vpnStatusListener.onEvent(it as VpnStatusChanged)
                // The extend label is refreshed on every status event, not only on STOPPED.
                updateExtendText()
            }
            EventType.ON_VPN_TIME_LEFT_CHANGED -> {
                updateTimeLeft((it as VpnTimeLeftChanged).timeLeft)
            }
            EventType.ON_VPN_CONNECT_DURATION_CONFIG_CHANGED -> {
                updateExtendText()
            }
            else -> {
            }
        }
    }

    fun setOnVPNConnectedViewListener(onVPNConnectedViewListener: ConnectedViewListener) {
        listener = onVPNConnectedViewListener
    }

    /**
     * Only the disconnect click is reported out; the extend button acts directly through
     * VpnActionHelper.
     */
    interface ConnectedViewListener {
        fun onDisconnectRequested()
    }
}
