/*
 * Drives Robolectric's paused main looper from test code so that work the app starts on io threads
 * can finish. waitUntil is the single polling loop, and await, awaitAll, awaitError and initApp
 * all come down to it: each subscribes and waits until a result or an error is set.
 * startAppLoggedIn must run first in a test. It restores EventBus main-thread delivery, optionally
 * turns on real service binding, runs app init, starts the API server on the port of the app's
 * base URL and logs in. connect and state read and drive the shared ProxyServiceManager singleton,
 * and stopAll returns it to STOPPED and always stops the server.
 */
package app.vpn.proxy.manager

import account.usecase.LoginUseCase
import android.os.Handler
import android.os.Looper
import apiserver.ApiServer
import app.ads.ServiceLocator
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNActionStopStyle
import com.valtavo.logic.core.bean.VPNStatus
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.time.Duration

/**
 * The tests' shared Android part: the main looper and its clock run while the app's io work goes
 * on, and the app is initialised and logged in at the API server of stubs/ as the splash does it.
 * For the VPN tests ProxyService is bound for real when the app binds it (Robolectric's real bound
 * services) and the service's timer runs with the clock.
 */
object VpnTestSupport {

    /**
     * Runs the main looper until [done] holds or [timeoutMs] of real time pass, moving its clock
     * [stepMs] a turn (0: the clock stands) and sleeping [sleepMs] between turns.
     */
    fun waitUntil(timeoutMs: Long = 15000, stepMs: Long = 20, sleepMs: Long = 10, done: () -> Boolean) {
        // The deadline is in wall-clock time, not looper time, so moving the looper clock ahead by
        // stepMs each turn never ends the wait early.
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            // idleFor moves the clock and runs the delayed tasks that become due; idle() runs only
            // the tasks already due, so timers never fire when stepMs is 0.
            shadowOf(Looper.getMainLooper()).run { if (stepMs > 0) idleFor(Duration.ofMillis(stepMs)) else idle() }
            // The sleep gives io threads time to post their results before the condition is
            // checked again.
            Thread.sleep(sleepMs)
        }
        // One more idle after the condition holds runs main-thread tasks already queued, such as
        // callbacks posted by the work that made the condition true.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Subscribes and waits for the first item; an error is rethrown. */
    fun <T : Any> await(observable: Observable<T>, timeoutMs: Long = 15000, stepMs: Long = 20, sleepMs: Long = 10): T {
        // Only the first item is kept and later items are ignored. The Disposable from subscribe
        // is not kept, so nothing here cancels the subscription.
        var item: T? = null
        var error: Throwable? = null
        observable.subscribe({ if (item == null) item = it }, { error = it })
        waitUntil(timeoutMs, stepMs, sleepMs) { item != null || error != null }
        // If both an item and an error arrived, the error is thrown.
        error?.let { throw it }
        // Non-null here, because the wait ended with one of the two set and error was null.
        return item!!
    }

    /** All items until completion; an error is rethrown. */
    fun <T : Any> awaitAll(observable: Observable<T>, timeoutMs: Long = 15000, stepMs: Long = 20, sleepMs: Long = 10): List<T> =
        await(observable.toList().toObservable(), timeoutMs, stepMs, sleepMs)

    /** The error that ends [observable] before any item or completion. */
    fun awaitError(observable: Observable<*>, timeoutMs: Long = 15000): Throwable =
        await(observable.materialize(), timeoutMs).error ?: throw AssertionError("no error")

    /** The app's init as the splash starts it; its answer is awaited. */
    fun initApp(timeoutMs: Long = 15000, stepMs: Long = 20, sleepMs: Long = 10): Boolean =
        await(ADFreeBaseApplication.getInstance().createInitObservable(), timeoutMs, stepMs, sleepMs)

    /**
     * EventBus is one per process and outlives a test, the main looper's queue does not: an event
     * an io thread posts for a MAIN subscriber as a test ends leaves EventBus' main-thread poster
     * waiting on a message Robolectric drops, and then no event posted off the main thread reaches
     * a MAIN subscriber again (home, dialogs, ad engine). A new message sets it going.
     */
    fun restartEventBusMainPoster() {
        // Reads EventBus's private mainThreadPoster field by reflection and casts it to Handler,
        // so this depends on that field's name and type.
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster")
            .apply { isAccessible = true }.get(EventBus.getDefault()) as Handler
        poster.sendMessage(poster.obtainMessage())
    }

    /** Init done, server up, device logged in (GuideActivity's login use case). */
    fun startAppLoggedIn(bindRealServices: Boolean = true, timeoutMs: Long = 20000) {
        // Called before init, so events posted during init and login can reach MAIN subscribers.
        restartEventBusMainPoster()
        if (bindRealServices) {
            // Set before initApp, so binds the app makes during init already go to real services.
            System.setProperty("robolectric.bindRealServices", "true")
            // As on a device: unbinding does not report the service as disconnected.
            shadowOf(ADFreeBaseApplication.getInstance()).setUnbindServiceCallsOnServiceDisconnected(false)
        }
        // The Boolean that init answers is ignored; only its arrival matters, and an init error is
        // rethrown by await.
        initApp(timeoutMs)
        // Each test class stops the server after its tests (ApiServer.stop in @After).
        ApiServer.start(URI(ADFreeBaseApplication.getInstance().getApiBaseUrl()).port)
        // A failed login rethrows its error here, which ends the test setup.
        await(ServiceLocator.getInstance().loginUseCase.execute(LoginUseCase.LoginRequest()), timeoutMs)
    }

    fun state(): VPNStatus = ProxyServiceManager.getInstance().getVpnStatusInfo().state

    /** Connects as the connect button does; the engine stand-in takes the place of the tunnel. */
    fun connect(style: VPNActionStartStyle = VPNActionStartStyle.BUTTON) {
        // await returns on the first item of the start stream, so the assert checks the state at
        // that moment. The 30000 ms limit covers the whole start.
        await(ProxyServiceManager.getInstance().startVpnObservable(style), 30000)
        assertEquals(VPNStatus.CONNECTED, state())
    }

    /** Leaves the manager stopped (its state outlives the test) and the API server down. */
    fun stopAll() {
        try {
            // A test that never connected does not wait here.
            if (state() != VPNStatus.STOPPED) {
                // Errors from stopping are swallowed; the wait below decides and throws
                // AssertionError if STOPPED does not come within 20000 ms.
                ProxyServiceManager.getInstance().stopVpnObservable(VPNActionStopStyle.BUTTON).subscribe({ }, { })
                waitUntil(20000) { state() == VPNStatus.STOPPED }
            }
        } finally {
            // Runs even when the stop wait throws, so the server never stays up after this call.
            ApiServer.stop()
        }
    }
}
