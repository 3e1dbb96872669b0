/*
 * Shows the connect button while the VPN is connecting or stopped and hides it once connected. As
 * with the connected panel, bindTo defers inflation until application init is done. initView then
 * wires the click to the OperationListener, registers with EventBus and applies the current status
 * from ProxyServiceManager. Later ON_VPN_STATUS_CHANGED events update visibility, and
 * unregisterEventBus undoes the registration.
 */
package com.norroro.thumb.up.pages.home.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.event.EventMessage
import app.event.EventType
import app.event.VpnStatusChanged
import app.vpn.proxy.manager.ProxyEventListener
import app.vpn.proxy.manager.ProxyServiceManager
import app.page.dialog.bindDisposable
import com.norroro.thumb.up.R
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.pages.base.AutoDisposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VPNOperationButton : LinearLayout {

    /**
     * Wraps the single start view; equality and hash defer to that view.
     */
    class OperationChildViews(iv_start_vpn: View) {
        val startView: View = iv_start_vpn

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is OperationChildViews) {
                return false
            }
            if (startView != other.startView) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            return startView.hashCode()
        }

        override fun toString(): String {
            return "ChildViews(iv_start_vpn=$startView)"
        }
    }

    interface OperationListener {
        fun onStartRequested()
    }

    private var listener: OperationListener? = null
    /**
     * null until initView has inflated the layout.
     */
    private var childViews: OperationChildViews? = null
    /**
     * Visible while CONNECTING or STOPPED and INVISIBLE when CONNECTED, the reverse of the
     * connected panel for that state; any other state keeps the current visibility.
     */
    private val vpnStatusListener = object : ProxyEventListener {
        override fun onEvent(messageVpnStatus: VpnStatusChanged) {
            when (messageVpnStatus.state) {
                VPNStatus.CONNECTING -> this@VPNOperationButton.setVisibility(View.VISIBLE)
                VPNStatus.CONNECTED -> this@VPNOperationButton.setVisibility(View.INVISIBLE)
                VPNStatus.STOPPED -> this@VPNOperationButton.setVisibility(View.VISIBLE)
                else -> {
                }
            }
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun initView() {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so the XML root's layout params are dropped and the
        // MATCH_PARENT params below apply.
        val view = inflater.inflate(R.layout.layout_vpn_operation_button_thumb_lite, null)
        val startView = view.findViewById<View>(R.id.btn_connect_vpn)
        childViews = OperationChildViews(startView)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The listener is read at click time; before setOnVPNStartViewListener is called, a click
        // does nothing.
        childViews?.startView?.setOnClickListener {
            listener?.onStartRequested()
        }
        // Registered before the refresh below, so a status change that follows the refresh is
        // still received.
        EventBus.getDefault().register(this)
        refreshStatus()
    }

    /**
     * [autoDisposable] 绑定到 [AutoDisposable]
     */
    fun bindTo(autoDisposable: AutoDisposable) {
        if (ADFreeBaseApplication.getInstance().initDone) {
            initView()
        } else {
            // The subscription ends with autoDisposable; errors are swallowed and the button is
            // then never inflated.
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

    /**
     * 刷新当前的状态
     */
    fun refreshStatus() {
        val status = ProxyServiceManager.getInstance().getVpnStatusInfo()
        // Polled status goes through the same listener as the events, so both paths agree on
        // visibility.
        vpnStatusListener.onEvent(status)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(it: EventMessage) {
        when (it.type) {
            EventType.ON_VPN_STATUS_CHANGED -> {
                // The cast relies on ON_VPN_STATUS_CHANGED messages being VpnStatusChanged; any
                // other type throws ClassCastException.
                vpnStatusListener.onEvent(it as VpnStatusChanged)
            }
            else -> {
            }
        }
    }

    fun setOnVPNStartViewListener(onVPNStartViewListener: OperationListener) {
        listener = onVPNStartViewListener
    }
}
