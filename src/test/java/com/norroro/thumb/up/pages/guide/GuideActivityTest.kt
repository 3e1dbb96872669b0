/*
 * Robolectric tests of the launcher GuideActivity's cold start. The main looper is paused, so
 * runUntil steps it alongside real time and lets background work finish. The first test marks the
 * device as logged in once the app's init has finished, then expects HomeActivity to start with no
 * API server running. The second starts with no server and expects the login-failed AlertDialog
 * and no HomeActivity. It then starts ApiServer and expects the dialog's positive button to lead
 * to HomeActivity. startedHome and texts are the probes the tests poll, and tearDown stops the
 * server after each test.
 */
package com.norroro.thumb.up.pages.guide

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import apiserver.ApiServer
import com.norroro.thumb.up.R
import com.norroro.thumb.up.pages.home.HomeActivity
import com.valtavo.logic.core.application.ADFreeBaseApplication
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import java.net.URI
import java.time.Duration

/** The cold start through the launcher activity against the stubs/ API server on api_base_url's port. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class GuideActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The port of the app's api_base_url setting, where the server must listen. */
    private val port get() = URI(app.getString(R.string.api_base_url)).port

    @Before
    fun setUp() {
        // Robolectric binds the VPN service the app binds at init.
        System.setProperty("robolectric.bindRealServices", "true")
    }

    @After
    fun tearDown() {
        // Stopping also forgets every registered device, so each test's login starts on an empty
        // server; it does nothing when the test never started one.
        ApiServer.stop()
    }

    /** Runs the main looper in step with real time until [done] answers non-null or time is up. */
    private fun <T> runUntil(seconds: Int, done: () -> T?): T? {
        // The Long literal keeps the product in Long: 20 seconds is 20_000_000_000 ns, past Int's
        // limit of about 2.1 billion.
        val end = System.nanoTime() + seconds * 1_000_000_000L
        while (System.nanoTime() < end) {
            // In PAUSED mode, main-looper tasks run only when the looper is idled; this advances
            // the looper clock 50 ms and runs everything due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            done()?.let { return it }
            // The real sleep gives work on other threads real time to finish and post back; 50 ms
            // steps keep the two clocks roughly together.
            Thread.sleep(50)
        }
        // null means time ran out, and the callers assert non-null on it.
        return null
    }

    /**
     * nextStartedActivity removes the intent it returns, so a started activity other than home is
     * dropped and a later poll sees the next one.
     */
    private fun startedHome(): Intent? =
        shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == HomeActivity::class.java.name }

    /**
     * Collects the text of every TextView under v in depth-first order, buttons included; views of
     * any other kind add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aLoggedInDeviceSkipsLoginAndOpensHomeWithoutTheServer() {
        // Init opens the store; a stored Login_Success sends the splash straight to the ad gate.
        ADFreeBaseApplication.getInstance().createInitObservable().subscribe()
        // takeIf turns a false initDone into null, so polling goes on until init has finished or
        // 10 s pass; a timeout is not asserted here.
        runUntil(10) { ADFreeBaseApplication.getInstance().initDone.takeIf { it } }
        // Written only once init is done, because init opens the store this preference goes into.
        ADFreeBaseApplication.getPreferences().putBoolean("Login_Success", true)

        Robolectric.buildActivity(GuideActivity::class.java).setup()
        // No ApiServer is started in this test, so reaching home shows that the stored login alone
        // is enough.
        assertNotNull(runUntil(20) { startedHome() })
    }

    @Test
    fun loginFailureShowsRetryDialogAndRetryLogsIn() {
        // No server: login fails on the network, the splash shows the login-failed dialog.
        Robolectric.buildActivity(GuideActivity::class.java).setup()
        // Only a dialog that is still showing counts, so one shown and dismissed before this poll
        // is passed over.
        val dialog = runUntil(20) { ShadowDialog.getShownDialogs().firstOrNull { it is AlertDialog && it.isShowing } } as AlertDialog?
        assertNotNull(dialog)
        // The title is looked up among every text in the dialog's view tree, rooted at the
        // window's decor view.
        assertTrue(texts(dialog!!.window!!.decorView).contains(app.getString(R.string.dialog_title_login_fail)))
        // Checked once, right after the dialog appears: with no server, the splash must not have
        // moved on to home.
        assertNull(startedHome())

        // The server binds the port that the app's api_base_url names, so the retry's login
        // reaches it.
        ApiServer.start(port)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The retry must now log in against the running server and open home within 20 s.
        assertNotNull(runUntil(20) { startedHome() })
    }
}
