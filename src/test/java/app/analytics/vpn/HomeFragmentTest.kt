package app.analytics.vpn

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.event.VpnProxyNeedUpgrade
import app.event.VpnStatusChanged
import com.norroro.thumb.up.R
import com.norroro.thumb.up.pages.home.HomeActivity
import com.norroro.thumb.up.pages.line.SelectLineActivity
import com.norroro.thumb.up.pages.notify.NotifyActivity
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.VPNStatusForLogic
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    private var controller: ActivityController<HomeActivity>? = null

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    /** Starts the home page and waits until the fragment has built its views. */
    private fun openHome(intent: Intent? = null): HomeActivity {
        awaitAppInit()
        val app = ADFreeBaseApplication.getInstance()
        val c = Robolectric.buildActivity(HomeActivity::class.java, intent ?: Intent(app, HomeActivity::class.java)).setup()
        controller = c
        val activity = c.get()
        awaitMain { text(activity, R.id.tv_home_network_status).isNotEmpty() }
        return activity
    }

    private fun text(activity: Activity, id: Int): String =
        activity.findViewById<TextView>(id)?.text?.toString() ?: ""

    private fun view(activity: Activity, id: Int): View = activity.findViewById<View>(id)!!

    private fun status(state: VPNStatus) = VpnStatusChanged(
        "test", state, null, 5, false, VPNStatusForLogic.GENERAL, null, "", "", "", false
    )

    @Test
    fun homeShowsStoppedState() {
        val activity = openHome()
        assertEquals(activity.getString(R.string.network_status_not_boost), text(activity, R.id.tv_home_network_status))
        assertEquals(activity.getString(R.string.network_speed_slow), text(activity, R.id.tv_home_network_speed))
        assertEquals(View.VISIBLE, view(activity, R.id.btn_vpn_operation).visibility)
        assertTrue(view(activity, R.id.vpn_connected_view).visibility != View.VISIBLE)
        // No update and no urgent notice: the default tip is the one area shown.
        assertEquals(View.VISIBLE, view(activity, R.id.home_tip_layout).visibility)
        assertEquals(View.GONE, view(activity, R.id.version_update_tip).visibility)
        assertEquals(View.GONE, view(activity, R.id.linear_top_notify).visibility)
    }

    @Test
    fun connectedStatusSwapsConnectButtonForConnectedPanel() {
        val activity = openHome()
        EventBus.getDefault().post(status(VPNStatus.CONNECTED))
        awaitMain { view(activity, R.id.vpn_connected_view).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, view(activity, R.id.btn_vpn_operation).visibility)
        assertTrue(text(activity, R.id.tv_vpn_extend).isNotEmpty())

        EventBus.getDefault().post(status(VPNStatus.STOPPED))
        awaitMain { view(activity, R.id.btn_vpn_operation).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, view(activity, R.id.vpn_connected_view).visibility)
    }

    @Test
    fun drawerOpensSelectLine() {
        val activity = openHome()
        view(activity, R.id.select_line).performClick()
        awaitMain { true }
        assertEquals(SelectLineActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun drawerOpensNotices() {
        val activity = openHome()
        view(activity, R.id.linear_notification).performClick()
        awaitMain { true }
        assertEquals(NotifyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun testEntriesShowOnlyInTestMode() {
        val activity = openHome()
        val expected = if (ADFreeBaseApplication.getInstance().appConfig.isTestMode()) View.VISIBLE else View.GONE
        assertEquals(expected, view(activity, R.id.ad_test).visibility)
        assertEquals(expected, view(activity, R.id.fun_test).visibility)
    }

    @Test
    fun copyIdPutsTheGidOnTheClipboard() {
        val activity = openHome()
        view(activity, R.id.click_copy_gid).performClick()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(ADFreeBaseApplication.getInstance().getGid().toString(), clip.getItemAt(0).text.toString())
        assertEquals(activity.getString(R.string.toast_menu_id), text(activity, R.id.tv_copyOk))
    }

    @Test
    fun deepLinkConnectAsksForVpnConsentAndDenialExplains() {
        val consent = Intent("android.net.vpn.PREPARE")
        ShadowVpnService.setPrepareResult(consent)
        val app = ADFreeBaseApplication.getInstance()
        val activity = openHome(Intent(app, HomeActivity::class.java).setData(Uri.parse("thumbup://home?action=connect")))
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(consent.action, request.intent.action)

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.dialog_vpn_perm_desc), message?.text.toString())
        // The deep link is consumed, so handling the same intent again does nothing.
        assertEquals(null, activity.intent.data)
    }

    @Test
    fun optionalUpgradeRaisesTheUpdateTipUntilClosed() {
        val activity = openHome()
        EventBus.getDefault().post(VpnProxyNeedUpgrade(false, "https://example.invalid/app.apk"))
        awaitMain { view(activity, R.id.version_update_tip).visibility == View.VISIBLE }
        assertEquals(View.GONE, view(activity, R.id.home_tip_layout).visibility)

        view(activity, R.id.close_update_tip).performClick()
        assertEquals(View.GONE, view(activity, R.id.version_update_tip).visibility)
        assertEquals(View.VISIBLE, view(activity, R.id.home_tip_layout).visibility)
    }

    @Test
    fun uploadLogEntryAsksBeforeUploading() {
        val activity = openHome()
        view(activity, R.id.upload_log).performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.dialog_desc_log), message?.text.toString())
    }
}
