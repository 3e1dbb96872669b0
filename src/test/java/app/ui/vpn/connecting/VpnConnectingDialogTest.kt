/*
 * Shows the VPN connecting dialog over a bare AppCompatActivity and posts VpnStatusChanged events
 * on the default EventBus to check how the dialog reacts. Setup waits for app init, shows the
 * dialog and lets the main thread run once before any post; teardown dismisses the dialog if it is
 * still showing. The step rows are found by walking the dialog's views in layout order.
 */
package app.ui.vpn.connecting

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.analytics.vpn.awaitAppInit
import app.analytics.vpn.awaitMain
import app.event.VpnStatusChanged
import com.norroro.thumb.up.R
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.VPNStatusForLogic
import com.valtavo.logic.core.pages.dialogs.VPNConnectingStepText
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VpnConnectingDialogTest {

    private lateinit var dialog: VpnConnectingDialog

    @Before
    fun setUp() {
        awaitAppInit()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        dialog = VpnConnectingDialog(activity)
        dialog.show()
        awaitMain { true }
    }

    @After
    fun tearDown() {
        if (dialog.isShowing) dialog.dismiss()
    }

    /**
     * Only the state and the time step vary; the other fields are fixed, with the tag "test" and
     * the GENERAL logic status.
     */
    private fun status(state: VPNStatus, timeStep: Int) = VpnStatusChanged(
        "test", state, null, timeStep, false, VPNStatusForLogic.GENERAL, null, "", "", "", false
    )

    /**
     * Walks depth-first from the decor view, so rows[0] is the first step row in the layout; a
     * step row's own children are not searched.
     */
    private fun steps(): List<VPNConnectingStepText> {
        val found = ArrayList<VPNConnectingStepText>()
        fun walk(v: View) {
            if (v is VPNConnectingStepText) found.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(dialog.window!!.decorView)
        return found
    }


    @Test
    fun connectingStatusMovesTheRunningStep() {
        // The manager counts timeStep down from 5 every 1.5 s while connecting.
        EventBus.getDefault().post(status(VPNStatus.CONNECTING, 3))
        // Lets the main thread deliver the event before the rows are read.
        awaitMain { true }
        val rows = steps()
        // With timeStep 3, rows 0 and 1 show their icons, row 2 shows the progress bar and the
        // step-3 text, and row 3 is hidden.
        assertEquals(View.VISIBLE, rows[0].childViews!!.iv_step_icon.visibility)
        assertEquals(View.VISIBLE, rows[1].childViews!!.iv_step_icon.visibility)
        assertEquals(View.VISIBLE, rows[2].childViews!!.pb_step_progress.visibility)
        assertEquals(View.GONE, rows[3].visibility)
        assertEquals(dialog.context.getString(R.string.vpn_connecting_step_3), rows[2].childViews!!.tv_step_text.text.toString())
    }


    @Test
    fun stoppedClosesTheDialogWithTheErrorText() {
        EventBus.getDefault().post(status(VPNStatus.STOPPED, 5))
        awaitMain { true }
        // STOPPED closes the dialog and shows the connecting error text as a toast.
        assertFalse(dialog.isShowing)
        assertEquals(dialog.context.getString(R.string.vpn_connecting_error), ShadowToast.getTextOfLatestToast())
    }
}
