/*
 * Opens the function-test page in a logged-in app and drives its buttons: the info text, the
 * address lookup, the logcat upload and the remote-config switch. Each test starts the app without
 * real services and builds the page through open(), which waits until the info text is not empty
 * before any check. The API server is stopped after each test.
 */
package app.debug.funtest

import android.widget.TextView
import apiserver.ApiServer
import app.vpn.proxy.manager.VpnTestSupport
import com.norroro.thumb.up.R
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.pages.funtest.FunTestActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FunTestPageTest {

    @After
    fun stopServer() = ApiServer.stop()

    private fun open(): FunTestActivity {
        VpnTestSupport.startAppLoggedIn(bindRealServices = false, timeoutMs = 15000)
        val activity = Robolectric.buildActivity(FunTestActivity::class.java).setup().get()
        VpnTestSupport.waitUntil { activity.requireViewById<TextView>(R.id.tv_soft_info).text.isNotEmpty() }
        return activity
    }

    @Test
    fun pageShowsAppInfoFetchesTheAddressAndUploadsLogcat() {
        val activity = open()
        // The info text is JSON-style, with quoted keys such as "GID".
        assertTrue(activity.requireViewById<TextView>(R.id.tv_soft_info).text.contains("\"GID\""))

        activity.requireViewById<TextView>(R.id.btn_get_app_local_ip).performClick()
        val ipText = activity.requireViewById<TextView>(R.id.tv_app_ip_info)
        VpnTestSupport.waitUntil { ipText.text.startsWith("App Ip") }
        // The text changes some time after the click, so the wait is for the prefix; the full text
        // must then name the loopback address.
        assertEquals("App Ip: 127.0.0.1", ipText.text.toString())

        // "Upload logcat" forces an upload even where logcat gives nothing (no logcat on this host).
        val logs = File(System.getProperty("apiserver.logs", "target/apiserver-logs"))
        // Counts the files already in the log directory, so the upload shows as one more file;
        // list() gives null if the directory is missing.
        val before = logs.list()!!.size
        activity.requireViewById<TextView>(R.id.btn_catch_error).performClick()
        VpnTestSupport.waitUntil { logs.list()!!.size > before }
    }

    @Test
    fun remoteConfigSwitchFlipsTheStoredFlagAndTheShownInfo() {
        val activity = open()
        // Read before the click; an absent key counts as true, the same default the check after
        // the click uses.
        val before = ADFreeBaseApplication.getPreferences().getBoolean("KEY_IS_SUPPORT_FIREBASE_REMOTE_CONFIG", true)

        activity.requireViewById<TextView>(R.id.btn_control_remote_config).performClick()

        assertEquals(!before, ADFreeBaseApplication.getPreferences().getBoolean("KEY_IS_SUPPORT_FIREBASE_REMOTE_CONFIG", true))
        // The info text is refreshed with the new value, written as a JSON boolean.
        assertTrue(activity.requireViewById<TextView>(R.id.tv_soft_info).text
            .contains("\"IsSupportFirebaseRemoteConfig\": ${!before}"))
    }
}
