/*
 * Runs the real ad engine in a freshly initialised app and follows it through the start-up
 * preload, a full-screen show with its show and hide events, and the home banner.
 */
package ads.manager

import ads.manager.AdTestSupport.awaitAll
import ads.manager.AdTestSupport.initApp
import ads.manager.AdTestSupport.waitUntil
import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.norroro.thumb.up.R
import com.norroro.thumb.up.pages.ad.HomeBannerView
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import com.valtavo.logic.core.bean.event.MessageAdShowOrHide
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import com.valtavo.logic.core.pages.base.AutoDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The ad jobs as the app runs them: preload at start, full-screen shows, the home banner. */
@RunWith(RobolectricTestRunner::class)
class FreeAdsManagerTest {
    /**
     * A getter, so each use calls getInstance again instead of keeping one reference.
     */
    private val ads get() = FreeAdsManager.getInstance()
    private val shown = ArrayList<MessageAdShowOrHide.AdShowType>()

    @Subscribe
    fun onShowOrHide(event: MessageAdShowOrHide) {
        shown.add(event.adShowType)
    }

    @Before
    fun setUp() {
        initApp()
        // Registered after initApp, so show or hide events posted during the app's start are not
        // recorded.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        // Unregistering stops this test instance from receiving later tests' events.
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun coldOpenAdIsPreloadedAtStartAndShown() {
        waitUntil { ads.isAdReady(AdPosition.OPEN_COLD_FIRST) }
        Robolectric.buildActivity(Activity::class.java).setup()

        // awaitAll collects every step the show emits until it completes.
        val steps = awaitAll(ads.showAd(AdPosition.OPEN_COLD_FIRST))

        assertEquals(listOf(AdShowStep.START_SHOW to true, AdShowStep.FINISH_SHOW to true), steps)
        assertEquals(listOf(MessageAdShowOrHide.AdShowType.SHOW, MessageAdShowOrHide.AdShowType.HIDE), shown)
        // The shown ad is used up and the position is loaded again.
        waitUntil { ads.isAdReady(AdPosition.OPEN_COLD_FIRST) }
    }

    @Test
    fun homeBannerLoadsTheBannerOfItsPosition() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val home = HomeBannerView(activity)
        home.bind(AutoDisposable())
        home.setMaxHeight(2000)

        val banner = home.findViewById<ViewGroup>(R.id.banner_ads_view)!!
        // The banner counts as loaded once the AdManagerAdView placed in the container has one
        // child view.
        waitUntil { (banner.getChildAt(0) as? AdManagerAdView)?.childCount == 1 }
        assertEquals(android.view.View.VISIBLE, banner.visibility)
        home.stop()
    }
}
