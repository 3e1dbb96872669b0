/*
 * Exercises the home screen end to end under Robolectric. openHome builds a HomeActivity and waits
 * on the main looper for the fragment's views. The tests then drive buttons, deep links, EventBus
 * events and system properties, and check views, started intents, dialogs and preferences.
 * tearDown takes the activity kept in controller through pause, stop and destroy, and stops the
 * test API server. Tests that change shared state (the VPN, system properties, a temp data file)
 * undo it in finally blocks so later tests start from the usual setup.
 */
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
import apiserver.ApiServer
import app.ui.vpn.connecting.VpnConnectingDialog
import app.vpn.proxy.manager.VpnTestSupport
import com.norroro.thumb.up.R
import com.norroro.thumb.up.pages.home.HomeActivity
import com.norroro.thumb.up.pages.line.SelectLineActivity
import com.norroro.thumb.up.pages.notify.NotifyActivity
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNActionStopStyle
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.VPNStatusForLogic
import com.valtavo.logic.core.pages.funtest.FunTestActivity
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    private var controller: ActivityController<HomeActivity>? = null

    @After
    fun tearDown() {
        // The ?. calls skip the lifecycle steps when a test failed before openHome built an
        // activity; the server is stopped either way.
        controller?.pause()?.stop()?.destroy()
        ApiServer.stop()
    }

    /** Starts the home page and waits until the fragment has built its views. */
    private fun openHome(intent: Intent? = null): HomeActivity {
        awaitAppInit()
        val app = ADFreeBaseApplication.getInstance()
        // With no intent given, a plain one for HomeActivity is used; the deep-link tests pass one
        // that carries data.
        val c = Robolectric.buildActivity(HomeActivity::class.java, intent ?: Intent(app, HomeActivity::class.java)).setup()
        controller = c
        val activity = c.get()
        awaitMain { text(activity, R.id.tv_home_network_status).isNotEmpty() }
        return activity
    }

    /**
     * Returns an empty string for an absent view or null text, so waits that use it simply keep
     * polling.
     */
    private fun text(activity: Activity, id: Int): String =
        activity.findViewById<TextView>(id)?.text?.toString() ?: ""

    private fun view(activity: Activity, id: Int): View = activity.findViewById<View>(id)!!

    private fun status(state: VPNStatus) = VpnStatusChanged(
        "test", state, null, 5, false, VPNStatusForLogic.GENERAL, null, "", "", "", false
    )

    @Test
    fun homeShowsStoppedState() {
        val activity = openHome()
        // With no VPN started, the status reads not-boosted and the speed reads slow.
        assertEquals(activity.getString(R.string.network_status_not_boost), text(activity, R.id.tv_home_network_status))
        assertEquals(activity.getString(R.string.network_speed_slow), text(activity, R.id.tv_home_network_speed))
    }

    @Test
    fun connectButtonConnectsAndHomeShowsTheConnectedState() {
        // VPN consent already given.
        ShadowVpnService.setPrepareResult(null)
        VpnTestSupport.startAppLoggedIn()
        try {
            val activity = openHome()
            view(activity, R.id.btn_connect_vpn).performClick()
            // The connecting dialog starts the VPN when shown and closes once it is connected.
            fun connecting() = ShadowDialog.getShownDialogs().filterIsInstance<VpnConnectingDialog>().singleOrNull()
            val boosted = activity.getString(R.string.network_status_boost)
            // Waits up to 30 s for three things at once: the VPN is CONNECTED, the connecting
            // dialog has been shown and closed again, and the status text has switched to boosted.
            VpnTestSupport.waitUntil(30000) {
                VpnTestSupport.state() == VPNStatus.CONNECTED && connecting()?.isShowing == false &&
                    text(activity, R.id.tv_home_network_status) == boosted
            }
            assertEquals(activity.getString(R.string.network_speed_fast), text(activity, R.id.tv_home_network_speed))
            assertEquals(View.VISIBLE, view(activity, R.id.vpn_connected_view).visibility)
            // INVISIBLE, not GONE: the operation button is hidden but keeps its place in the
            // layout.
            assertEquals(View.INVISIBLE, view(activity, R.id.btn_vpn_operation).visibility)

            view(activity, R.id.btn_disconnect).performClick()
            val notBoosted = activity.getString(R.string.network_status_not_boost)
            VpnTestSupport.waitUntil(30000) {
                VpnTestSupport.state() == VPNStatus.STOPPED && text(activity, R.id.tv_home_network_status) == notBoosted
            }
            assertEquals(View.VISIBLE, view(activity, R.id.btn_vpn_operation).visibility)
            // Stopping through the disconnect button records the BUTTON stop style and the manual
            // disconnect marker in preferences.
            assertEquals(VPNActionStopStyle.BUTTON.value, ADFreeBaseApplication.getPreferences().getString("KEY_VPN_STOP_STYLE", ""))
            assertEquals("manualDisconnect", ADFreeBaseApplication.getPreferences().getString("manual_disconnect_sdk", ""))
        } finally {
            // Runs even when an assertion fails, so a live VPN never leaks into other tests.
            VpnTestSupport.stopAll()
        }
    }

    @Test
    fun urgentNoticeShowsOnTopAndATapMarksItRead() {
        val data = File.createTempFile("notices", ".json")
        // Two notices: number 2001 pops up and 2002 does not; the country, account and lines parts
        // complete the file's data.
        data.writeText(
            """{"country":"us","account":{"log_level":"info","login_tip":"","first_login_tip":""},
            "lines":{"version":"1","nodes":["00","us"]},
            "notices":[
              {"id":1,"number":"2001","type":"discounts","title":"Sale","content":"Half price today","popup":true},
              {"id":2,"number":"2002","type":"normal","title":"Hello","content":"Welcome","popup":false}]}"""
        )
        // The file's path is passed in the apiserver.data system property, set before the app is
        // started.
        System.setProperty("apiserver.data", data.path)
        try {
            VpnTestSupport.startAppLoggedIn(bindRealServices = false, timeoutMs = 15000)
            val activity = openHome()
            awaitMain { view(activity, R.id.linear_top_notify).visibility == View.VISIBLE }
            // The top bar shows the popup notice's content, the tip layout is hidden, and both
            // unread notices are counted.
            assertEquals("Half price today", text(activity, R.id.title))
            assertEquals(View.GONE, view(activity, R.id.home_tip_layout).visibility)
            assertEquals("2", text(activity, R.id.tv_notify_size))

            view(activity, R.id.linear_top_notify).performClick()
            // The notice opens as a dialog, and it counts as read from then on.
            awaitMain { text(activity, R.id.tv_notify_size) == "1" }
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertEquals("Half price today", dialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        } finally {
            // Clearing the property and deleting the file keep later tests off this data.
            ApiServer.stop()
            System.clearProperty("apiserver.data")
            data.delete()
        }
    }


    @Test
    fun drawerOpensSelectLine() {
        val activity = openHome()
        view(activity, R.id.select_line).performClick()
        // The condition is always true; the wait only lets queued main-looper work run before the
        // check.
        awaitMain { true }
        assertEquals(SelectLineActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }


    @Test
    fun drawerRatesTheAppInTheStore() {
        val activity = openHome()
        view(activity, R.id.rate_app).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The store intent's data ends with id= followed by this package's name.
        assertTrue(started.dataString!!.endsWith("id=" + activity.packageName))
    }

    @Test
    fun deepLinkOpenStartsCustomerSupport() {
        val app = ADFreeBaseApplication.getInstance()
        // The open=true query sends the home page to customer support, which composes a mailto:
        // message.
        val activity = openHome(Intent(app, HomeActivity::class.java).setData(Uri.parse("thumbup://home?open=true")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, started.action)
        assertEquals("mailto", started.data?.scheme)
    }


    @Test
    fun testModeListsAdTestAndFunctionTest() {
        // Set before openHome so the drawer is built in test mode, and cleared in finally for the
        // other tests.
        System.setProperty("thumb.test_mode", "true")
        try {
            val activity = openHome()
            assertEquals(View.VISIBLE, view(activity, R.id.ad_test).visibility)
            assertEquals(View.VISIBLE, view(activity, R.id.fun_test).visibility)
            view(activity, R.id.fun_test).performClick()
            assertEquals(FunTestActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        } finally {
            System.clearProperty("thumb.test_mode")
        }
    }

    @Test
    fun copyIdPutsTheGidOnTheClipboard() {
        val activity = openHome()
        view(activity, R.id.click_copy_gid).performClick()
        // The !! fails the test when nothing was put on the clipboard.
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(ADFreeBaseApplication.getInstance().getGid().toString(), clip.getItemAt(0).text.toString())
        assertEquals(activity.getString(R.string.toast_menu_id), text(activity, R.id.tv_copyOk))
    }

    @Test
    fun deepLinkConnectAsksForVpnConsentAndDenialExplains() {
        val consent = Intent("android.net.vpn.PREPARE")
        // A non-null prepare result means VpnService.prepare reports that consent is still needed,
        // so the app has to start this intent.
        ShadowVpnService.setPrepareResult(consent)
        val app = ADFreeBaseApplication.getInstance()
        val activity = openHome(Intent(app, HomeActivity::class.java).setData(Uri.parse("thumbup://home?action=connect")))
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(consent.action, request.intent.action)

        // Refusing consent comes back as RESULT_CANCELED, after which a dialog explains the VPN
        // permission.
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
        // The upgrade event is posted directly on the default EventBus, and the home page shows
        // the update tip in place of the usual tip layout.
        EventBus.getDefault().post(VpnProxyNeedUpgrade(false, "https://example.invalid/app.apk"))
        awaitMain { view(activity, R.id.version_update_tip).visibility == View.VISIBLE }
        assertEquals(View.GONE, view(activity, R.id.home_tip_layout).visibility)

        // Closing the tip brings the usual tip layout back at once, with no wait.
        view(activity, R.id.close_update_tip).performClick()
        assertEquals(View.GONE, view(activity, R.id.version_update_tip).visibility)
        assertEquals(View.VISIBLE, view(activity, R.id.home_tip_layout).visibility)
    }

    @Test
    fun uploadLogEntryAsksBeforeUploading() {
        val activity = openHome()
        // The upload entry opens a confirmation dialog with the log description instead of
        // uploading right away.
        view(activity, R.id.upload_log).performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.dialog_desc_log), message?.text.toString())
    }
}
