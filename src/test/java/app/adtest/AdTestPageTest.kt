/*
 * Opens the ad test page in a logged-in app without real services. It checks the page's position
 * list, its cache counts, the link to the function test page and the first level's fetch delay
 * buttons.
 */
package app.adtest

import android.widget.Spinner
import android.widget.TextView
import apiserver.ApiServer
import app.vpn.proxy.manager.VpnTestSupport
import com.norroro.thumb.up.R
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.pages.adtest.AdTestActivity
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
class AdTestPageTest {

    @After
    fun stopServer() = ApiServer.stop()

    private fun open(): AdTestActivity {
        VpnTestSupport.startAppLoggedIn(bindRealServices = false, timeoutMs = 15000)
        // Removed so the FIRST level's fetch delay starts from the getLong default of 0 in every
        // test.
        ADFreeBaseApplication.getPreferences().remove("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_FIRST")
        val activity = Robolectric.buildActivity(AdTestActivity::class.java).setup().get()
        // The total cache count text gets filled once the page has read the engine's state.
        VpnTestSupport.waitUntil { activity.requireViewById<TextView>(R.id.tv_ad_cache_count_total).text.isNotEmpty() }
        return activity
    }

    @Test
    fun pageShowsEveryPositionAndItsCacheAndOpensFunctionTest() {
        val activity = open()
        // The spinner has one entry per AdPosition value.
        assertEquals(AdPosition.values().size, activity.requireViewById<Spinner>(R.id.spinner_ad_type).adapter.count)
        assertTrue(activity.requireViewById<TextView>(R.id.tv_ad_cache_count_total).text.contains("AllCacheCount"))

        activity.requireViewById<TextView>(R.id.bt_function_test).performClick()
        // The button starts FunTestActivity, which the shadow reports as the next started
        // activity.
        assertEquals(FunTestActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun fetchDelayGoesUpAndDownButNotBelowZero() {
        val activity = open()
        val level1 = activity.requireViewById<TextView>(R.id.tv_ad_cache_count_for_level_first)
        // Two taps raise the delay from 0 to 2. The page shows the value as FetchSleep and stores
        // it in preferences.
        activity.requireViewById<TextView>(R.id.bt_ad_delay_for_level_first_add).performClick()
        activity.requireViewById<TextView>(R.id.bt_ad_delay_for_level_first_add).performClick()
        assertTrue(level1.text.contains("\"FetchSleep\":2"))
        assertEquals(2L, ADFreeBaseApplication.getPreferences().getLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_FIRST", 0))

        // Three taps down from 2 go to 1, then 0, and then stay at 0.
        repeat(3) { activity.requireViewById<TextView>(R.id.bt_ad_delay_for_level_first_sub).performClick() }
        assertTrue(level1.text.contains("\"FetchSleep\":0"))
        assertEquals(0L, ADFreeBaseApplication.getPreferences().getLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_FIRST", 0))
    }
}
