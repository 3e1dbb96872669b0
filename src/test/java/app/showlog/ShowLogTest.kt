/*
 * Follows the log page from the function-test page: a button writes a fixed line into the app's
 * log, the show-log button starts the log page, and that page must show the line. The started
 * intent is taken from Robolectric's record of started activities and used to build the log page,
 * because Robolectric does not launch the page itself.
 */
package app.showlog

import android.widget.TextView
import apiserver.ApiServer
import app.resources.AppDiagnostics
import app.vpn.proxy.manager.VpnTestSupport
import com.norroro.thumb.up.R
import com.norroro.thumb.up.pages.log.ShowLogMsgActivity
import com.valtavo.logic.core.pages.funtest.FunTestActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShowLogTest {

    @After
    fun stopServer() = ApiServer.stop()

    @Test
    fun logPageOpenedFromFunctionTestShowsTheWrittenLog() {
        VpnTestSupport.startAppLoggedIn(bindRealServices = false, timeoutMs = 15000)
        val funTest = Robolectric.buildActivity(FunTestActivity::class.java).setup().get()
        funTest.requireViewById<TextView>(R.id.btn_write_log_one_line).performClick()
        // The line reaches the log later than the click, so the wait polls the log until it is
        // there.
        VpnTestSupport.waitUntil { AppDiagnostics.readLog().contains("asjhdg 你好") }

        funTest.requireViewById<TextView>(R.id.btn_show_log).performClick()
        val started = shadowOf(funTest).nextStartedActivity
        assertEquals(ShowLogMsgActivity::class.java.name, started.component!!.className)

        // Built with the recorded intent, so the page gets whatever extras the button put into it.
        val logPage = Robolectric.buildActivity(ShowLogMsgActivity::class.java, started).setup().get()
        VpnTestSupport.waitUntil { logPage.requireViewById<TextView>(R.id.showLog).text.isNotEmpty() }
        assertTrue(logPage.requireViewById<TextView>(R.id.showLog).text.contains("asjhdg 你好"))
    }
}
