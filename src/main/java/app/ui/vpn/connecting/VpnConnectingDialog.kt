/*
 * Builds its layout in code: a title followed by four step rows in a vertical layout, with
 * cancelling blocked. It listens on EventBus only between onStart and onStop and maps each status
 * event to the row that runs. showStep is the one place rows change state, so creation, progress
 * and success all pass through it.
 */
package app.ui.vpn.connecting

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.event.EventMessage
import app.event.EventType
import app.event.VpnStatusChanged
import app.vpn.proxy.manager.ProxyServiceManager
import com.norroro.thumb.up.R
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.pages.dialogs.VPNConnectingStepText
import com.valtavo.logic.core.pages.dialogs.VPNConnectingStepText.StepStatus
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Progress dialog shown while the VPN connects. The caller starts the VPN from the
 * OnShowListener. The four step rows follow ON_VPN_STATUS_CHANGED: while CONNECTING the manager
 * reposts the status every 1.5 s with a falling timeStep (5 down to 0), which moves the running
 * step on. CONNECTED closes the dialog; STOPPED (the attempt ended without a connection) shows
 * the error text as a toast and closes it.
 */
class VpnConnectingDialog(context: Context) : Dialog(context) {

    /**
     * Filled in onCreate in stepTexts order. showStep and the CONNECTING clamp both depend on its
     * size, which is four after onCreate.
     */
    private val steps = ArrayList<VPNConnectingStepText>()
    private val stepTexts = intArrayOf(
        R.string.vpn_connecting_step_1,
        R.string.vpn_connecting_step_2,
        R.string.vpn_connecting_step_3,
        R.string.vpn_connecting_step_4
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 20 dp in pixels: on a density 2.75 screen, 20 × 2.75 = 55 px on each side.
        val padding = (20 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(padding, padding, padding, padding)
        val title = TextView(context)
        title.text = context.getString(R.string.vpn_connecting_desc)
        content.addView(title)
        for (textRes in stepTexts) {
            val step = VPNConnectingStepText(context)
            // Rows start hidden, and showStep(0) below then sets the first one running.
            step.setContent(StepStatus.HIDING, android.R.drawable.checkbox_on_background, context.getString(textRes))
            steps.add(step)
            content.addView(step)
        }
        setContentView(content)
        // Back and outside touches cannot close it, so only status events or the connected check
        // dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        showStep(0)
    }

    override fun onStart() {
        super.onStart()
        // onStart can run again after onStop, and EventBus throws when an already registered
        // subscriber registers again, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Starting while already connected posts no status change, so that case closes here.
        window?.decorView?.post {
            // Reads the manager's current state once; later changes arrive as events.
            if (ProxyServiceManager.getInstance().getVpnStatusInfo().state == VPNStatus.CONNECTED) {
                dismiss()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Rows before [running] are done (icon), [running] spins, later rows are hidden.
     */
    private fun showStep(running: Int) {
        steps.forEachIndexed { index, step ->
            step.setStatus(
                when {
                    index < running -> StepStatus.SHOW
                    index == running -> StepStatus.PROGRESS
                    else -> StepStatus.HIDING
                }
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: EventMessage) {
        if (message.type != EventType.ON_VPN_STATUS_CHANGED) return
        // Only VpnStatusChanged is expected with this type; the cast throws for any other class.
        val status = message as VpnStatusChanged
        when (status.state) {
            // A timeStep of 5 gives row 0 and 3 gives row 2. A timeStep of 0 gives 5, clamped to
            // row 3, and values above 5 clamp to row 0.
            VPNStatus.CONNECTING -> showStep((5 - status.timeStep).coerceIn(0, steps.size - 1))
            VPNStatus.CONNECTED -> {
                // Passing steps.size marks every row done with none running before the dialog
                // closes.
                showStep(steps.size)
                dismiss()
            }
            VPNStatus.STOPPED -> {
                Toast.makeText(context, context.getString(R.string.vpn_connecting_error), Toast.LENGTH_SHORT).show()
                dismiss()
            }
            else -> {}
        }
    }
}
