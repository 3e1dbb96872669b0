package ads.manager

import android.os.Looper
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import io.reactivex.rxjava3.core.Observable
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper (and its clock, so the stand-in ads' timers fire) while the app's io work
 * goes on; the app is initialised as the splash starts it (which preloads the ads).
 */
object AdTestSupport {

    fun waitUntil(timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** All items until completion; an error is rethrown. */
    fun <T : Any> awaitAll(observable: Observable<T>, timeoutMs: Long = 20000): List<T> {
        val items = ArrayList<T>()
        var done = false
        var error: Throwable? = null
        observable.subscribe({ items.add(it) }, { error = it }, { done = true })
        waitUntil(timeoutMs) { done || error != null }
        error?.let { throw it }
        return items
    }

    /**
     * The engine is one per process and outlives a test's app; loads an earlier test left on its
     * (reset) main looper never answer, so the engine starts empty before the init preloads.
     */
    fun initApp() {
        FreeAdsManager.getInstance().release()
        awaitAll(ADFreeBaseApplication.getInstance().createInitObservable().take(1))
    }
}
