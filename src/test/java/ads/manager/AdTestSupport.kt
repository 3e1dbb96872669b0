/*
 * Sets one timeout and pace for the ad tests' waits and app start, and hands the actual work to
 * VpnTestSupport.
 */
package ads.manager

import app.vpn.proxy.manager.VpnTestSupport
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import io.reactivex.rxjava3.core.Observable

/**
 * The ad tests' pace of VpnTestSupport's waits: the main looper's clock moves 50 ms a turn with
 * 5 ms of sleep, so the stand-in ads' timers fire while the app's io work goes on; the app is
 * initialised as the splash starts it (which preloads the ads).
 */
object AdTestSupport {

    /**
     * Each wait gives up after 20000 ms at the pace described above.
     */
    fun waitUntil(done: () -> Boolean) = VpnTestSupport.waitUntil(20000, stepMs = 50, sleepMs = 5, done = done)

    fun <T : Any> awaitAll(observable: Observable<T>): List<T> = VpnTestSupport.awaitAll(observable, 20000, stepMs = 50, sleepMs = 5)

    /**
     * The engine is one per process and outlives a test's app; loads an earlier test left on its
     * (reset) main looper never answer, so the engine starts empty before the init preloads.
     */
    fun initApp() {
        // release comes first, so the preload started by the init finds an empty engine.
        FreeAdsManager.getInstance().release()
        VpnTestSupport.initApp(20000, stepMs = 50, sleepMs = 5)
    }
}
