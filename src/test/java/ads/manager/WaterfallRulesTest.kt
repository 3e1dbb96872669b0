/*
 * Drives DefaultAdManager's waterfall with a scripted requestAd and a TestScheduler in place of
 * the computation scheduler, so delays and timeouts fire only when the test moves the clock. Each
 * request is recorded with its level and the clock's second, which lets the tests assert which
 * levels ran and when.
 */
package ads.manager

import ads.manager.AdTestSupport.initApp
import app.ads.DynamicConfigManager
import app.core.ads.AdFetchData
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel.FIRST
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel.SECOND
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel.THIRD
import com.valtavo.logic.core.manager.ads.FreeAdsManager.ADException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.observers.TestObserver
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.vpn.free.core.bean.ads.AdOperationItem
import java.util.concurrent.TimeUnit

/**
 * The engine's rules with the SDK answer scripted per level and the clock under the test's hand:
 * level order and delays, the early start after a failure, the timeout, the cache's best-first order.
 */
@RunWith(RobolectricTestRunner::class)
class WaterfallRulesTest {
    private val position = AdPosition.CHANGE_REGION_UNLINK
    private val clock = TestScheduler()
    private val requested = ArrayList<Pair<AdWaterfallLevel, Long>>()
    /**
     * Must be set in each test before load(), because requestAd reads it on every request.
     */
    private lateinit var script: Map<AdWaterfallLevel, Observable<Any>>

    private val engine = object : DefaultAdManager() {
        override fun requestAd(adFetchData: AdFetchData): Observable<Any> {
            // Records the clock time of the request, so a level started by its delay shows that
            // delay in seconds.
            requested.add(adFetchData.level to clock.now(TimeUnit.SECONDS))
            return script.getValue(adFetchData.level)
        }
    }
    /**
     * A getter, read from DynamicConfigManager on each use after initApp has loaded the config.
     */
    private val request get() = DynamicConfigManager.getInstance().getAdRequestConfig(position)
    private val silent = Observable.never<Any>()
    private val loaded = Observable.just<Any>("ad")
    private val noFill = Observable.error<Any>(ADException("ERROR_CODE_NO_FILL", "no fill"))

    @Before
    fun setUp() {
        initApp()
        // Set after initApp, so only the engine's timers from this point on run on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.setComputationSchedulerHandler(null)
    }

    private fun load(): TestObserver<Pair<*, AdOperationItem>> {
        val observer = TestObserver<Pair<*, AdOperationItem>>()
        engine.observeAdLoad(position, false).subscribe(observer)
        // Runs the work due at time zero, which issues the FIRST request.
        clock.triggerActions()
        return observer
    }

    @Test
    fun lowerLevelStartsAfterItsDelayAndTheFirstDeliveryEndsTheWaterfall() {
        script = mapOf(FIRST to silent, SECOND to loaded, THIRD to loaded)
        val observer = load()
        // Moving well past the timeout lets SECOND start at its delay. Its delivery completes the
        // load, so THIRD is never requested.
        clock.advanceTimeBy(request.timeout + 10, TimeUnit.SECONDS)

        observer.assertComplete()
        assertEquals(SECOND, observer.values().single().second.getLevel())
        assertEquals(listOf(FIRST to 0L, SECOND to request.options.secondLevelDelay), requested)
        // The delivered ad was also placed in the cache at its level.
        assertEquals(SECOND, engine.getAd(position)?.getLevel())
    }

    @Test
    fun failedLevelStartsTheNextAtOnce() {
        script = mapOf(FIRST to noFill, SECOND to loaded, THIRD to loaded)
        val observer = load()

        observer.assertComplete()
        // FIRST fails at second 0, and SECOND starts at second 0 without waiting for its delay;
        // the clock never moves.
        assertEquals(listOf(FIRST to 0L, SECOND to 0L), requested)
    }

    @Test
    fun allLevelsFailingFailsTheLoad() {
        script = mapOf(FIRST to noFill, SECOND to noFill, THIRD to noFill)
        val observer = load()

        // With every level failing, the load errors with the no-fill code and nothing is cached.
        observer.assertError { it is ADException && it.errorCode == "ERROR_CODE_NO_FILL" }
        assertEquals(listOf(FIRST, SECOND, THIRD), requested.map { it.first })
        assertFalse(engine.isAdReady(position))
    }

    @Test
    fun silentWaterfallTimesOut() {
        script = mapOf(FIRST to silent, SECOND to silent, THIRD to silent)
        val observer = load()
        // One second short of the timeout, nothing has ended. The last second brings the timeout
        // error, and by then all three levels have started at their delays.
        clock.advanceTimeBy(request.timeout - 1, TimeUnit.SECONDS)
        observer.assertNotComplete().assertNoErrors()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)

        observer.assertError { it is ADException && it.errorCode == "INNER_ERROR_TIMEOUT" }
        assertEquals(listOf(FIRST to 0L, SECOND to request.options.secondLevelDelay, THIRD to request.options.thirdLevelDelay), requested)
    }

    @Test
    fun cacheHandsOutTheBestLevelFirst() {
        val data = engine.getAdsConfig().getPositions().findAdDataItem(position)!!
        // onAdShown is used here to put items straight into the cache, THIRD before FIRST.
        engine.onAdShown(AdOperationItem.create(position, data, THIRD, data.getAdUnitId(THIRD)))
        engine.onAdShown(AdOperationItem.create(position, data, FIRST, data.getAdUnitId(FIRST)))

        // getAd removes the best level first whatever the insertion order, and after two takes the
        // cache is empty.
        assertEquals(FIRST, engine.getAd(position)?.getLevel())
        assertEquals(THIRD, engine.getAd(position)?.getLevel())
        assertFalse(engine.isAdReady(position))
    }

    /**
     * test() subscribes at once, and the error arrives without any clock step.
     */
    @Test
    fun showWithoutACachedAdFails() {
        // Callers that wait for FINISH_SHOW (disconnect after CLOSE_BEFORE) go on on the error.
        engine.showAd(position, false).test()
            .assertError { it is ADException && it.errorCode == "INNER_ERROR_NO_CACHE" }
    }
}
