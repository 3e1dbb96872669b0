/*
 * Robolectric test of the hot start. It starts ApiServer on api_base_url's port and the app's
 * init, builds HomeActivity, and then sends home to the background twice, with the paused main
 * looper stepped by idle. The first time, another activity is started before home stops, and no
 * launch is expected. The second time, home stops alone, and HotGuideActivity must be the next
 * activity started. clearNextStartedActivities between the phases keeps launches from home's own
 * setup out of the checks.
 */
package com.norroro.thumb.up.pages.guide

import android.app.Activity
import android.os.Looper
import apiserver.ApiServer
import com.norroro.thumb.up.R
import com.norroro.thumb.up.pages.home.HomeActivity
import com.valtavo.logic.core.application.ADFreeBaseApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.net.URI
import java.time.Duration

/** The hot start: home coming back from the background opens the hot-start ad screen. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class HotGuideActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Stops the server started in the test and clears its devices; it runs even when an
        // assertion fails.
        ApiServer.stop()
    }

    /**
     * Steps the paused looper for about the given seconds: seconds*10 rounds, each advancing the
     * looper clock 100 ms and sleeping 100 ms of real time, so idle(3) is 30 rounds.
     */
    private fun idle(seconds: Int) {
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
    }

    @Test
    fun homeBackFromBackgroundOpensHotGuideOnlyThen() {
        // Set before init runs, because init binds a service that Robolectric binds only with this
        // property set.
        System.setProperty("robolectric.bindRealServices", "true")
        // Started before home is built, so home's calls find a server on the api_base_url port.
        ApiServer.start(URI(app.getString(R.string.api_base_url)).port)
        // Home is reached after the splash, which has run the app's init.
        ADFreeBaseApplication.getInstance().createInitObservable().subscribe()
        idle(2)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle(3)
        // Drops the launches made while home was set up, so the checks below see only what the
        // round trips start.
        shadowOf(app).clearNextStartedActivities()

        // Another page over home and back again: the app stays in the foreground, no hot start.
        val other = Robolectric.buildActivity(Activity::class.java).create().start()
        home.pause().stop()
        home.restart().resume()
        // Destroyed only after home is resumed again, which keeps the number of started activities
        // above zero at every step.
        other.stop().destroy()
        idle(1)
        assertNull(shadowOf(app).nextStartedActivity)

        // The app in the background (no started activity left) and back: the hot-start screen.
        home.pause().stop()
        home.restart().resume()
        idle(1)
        // nextStartedActivity gives the earliest launch not yet read, so any launch before
        // HotGuideActivity fails this check.
        assertEquals(HotGuideActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }
}
