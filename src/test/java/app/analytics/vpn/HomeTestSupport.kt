package app.analytics.vpn

import android.os.Looper
import app.vpn.proxy.manager.VpnTestSupport
import com.valtavo.logic.core.application.ADFreeBaseApplication
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until [done] holds; app init and use cases work on io threads and hand
 * their results to the main thread.
 */
fun awaitMain(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting on the main looper")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

fun awaitAppInit() {
    VpnTestSupport.restartEventBusMainPoster()
    ADFreeBaseApplication.getInstance().createInitObservable().subscribe({}, {})
    awaitMain { ADFreeBaseApplication.getInstance().isInitDone }
}
