/*
 * Non-cancelable dialog that shows the remaining VPN time and offers to extend or cancel,
 * reporting the choice through Callback. show fills in the texts, subscribes to EventBus and
 * vibrates; dismiss unsubscribes. While it is shown, events update the countdown, refresh the
 * extend button, or close the dialog when the app goes to the background or the VPN stops. Each
 * button dismisses the dialog before calling the listener.
 */
package app.vpn.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Vibrator
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.event.EventMessage
import app.event.EventType
import app.event.VpnStatusChanged
import app.event.VpnTimeLeftChanged
import app.ads.DynamicConfigManager
import app.resources.IdRes
import app.resources.LayoutRes
import app.resources.ResourceIds
import app.util.DisplayUtils
import app.vpn.proxy.manager.ProxyServiceManager
import com.valtavo.logic.core.bean.VPNStatus
import kotlin.math.floor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VpnExtendDialog(context: Context, onVPNExtendDialogListener: Callback) : Dialog(
    context
) {
    private val listener: Callback

    var timerText: TextView
    var extendText: TextView


    init {
        listener = onVPNExtendDialogListener
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(LayoutRes.dialog_extend_tip)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val content = findViewById<LinearLayout>(IdRes.content_layout)
        timerText = findViewById<TextView>(IdRes.tv_vpn_connect_timer)
        extendText = findViewById<TextView>(IdRes.tv_extend_vpn)
        val extendVPN = findViewById<RelativeLayout>(IdRes.li_extend_vpn)
        val cancelExtend = findViewById<Button>(IdRes.btn_cancel)

        // dialog takes 80% of the screen width
        val contentParams = content.layoutParams as FrameLayout.LayoutParams
        // On a 1080-pixel-wide screen this gives 864; the cast requires the content's parent to
        // use FrameLayout params.
        contentParams.width = (DisplayUtils.getScreenWidth(context).toDouble() * 80 / 100).toInt()
        content.layoutParams = contentParams

        extendVPN.setOnClickListener{
            onExtendClicked(it)
        }
        cancelExtend.setOnClickListener {
            onCancelClicked(it)
        }
    }

    private fun onExtendClicked(view: View) {
        // Dismissing first unregisters from EventBus before the listener reacts.
        dismiss()
        confirmExtend()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
        cancelExtend()
    }

    fun cancelExtend() {
        listener.onCancelClick()
    }

    fun confirmExtend() {
        listener.onExtendClick()
    }

    override fun dismiss() {
        super.dismiss()
        EventBus.getDefault().unregister(this)
    }

    fun refreshRemainingMinutes() {
        // Divides the configured duration by 60 and rounds down, so 3599 gives 59 and 3600 gives
        // 60.
        val defaultDurationInMins =
            floor(DynamicConfigManager.getInstance().getVpnDefaultDuration().toDouble() / 60)
                .toLong()
        val buttonFormat: String = context.getString(
            ResourceIds.dialog_vpn_extend_button_not_auto_close
        )
        extendText.text = String.format(buttonFormat, defaultDurationInMins)
        // Also resets the countdown from the proxy's current alive limit, so the title does not
        // wait for the next tick.
        updateTimeLeft(ProxyServiceManager.getInstance().getAliveLimitSeconds())
    }

    fun updateTimeLeft(timeLeft: Long) {
        val titleFormat = context.getString(
            ResourceIds.dialog_vpn_extend_title
        )
        timerText.text = String.format(titleFormat, ProxyServiceManager.formatDuration(timeLeft))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        when (event.type) {
            EventType.ON_VPN_TIME_LEFT_CHANGED -> updateTimeLeft((event as VpnTimeLeftChanged).timeLeft)
            EventType.ON_VPN_CONNECT_DURATION_CONFIG_CHANGED -> refreshRemainingMinutes()
            EventType.ON_APP_ENTER_BACKGROUND -> this.dismiss()
            // Only STOPPED closes the dialog; other VPN states leave it open.
            EventType.ON_VPN_STATUS_CHANGED -> if ((event as VpnStatusChanged).state === VPNStatus.STOPPED) dismiss()
            else -> {}
        }
    }

    override fun show() {
        super.show()
        // Texts are filled in after the window is shown, and the dialog subscribes only then, so
        // events arrive only while it is visible.
        refreshRemainingMinutes()
        EventBus.getDefault().register(this)
        val vibrator = context
            .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Stops any ongoing vibration, then gives a single 300 ms pulse.
        vibrator.cancel()
        vibrator.vibrate(300L)
    }


    /**
     * Receives the user's choice after the dialog has been dismissed.
     */
    interface Callback {
        fun onCancelClick()
        fun onExtendClick()
    }

}
