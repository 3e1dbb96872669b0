package app.pages

import account.usecase.LoginUseCase
import android.os.Looper
import apiserver.ApiServer
import app.ads.ServiceLocator
import app.vpn.proxy.manager.VpnTestSupport
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.time.Duration

/**
 * Shared steps of the page tests: the API server of stubs/ on the port the app's api_base_url
 * setting names, the app's init and login as the splash runs them, and waiting on the main looper
 * while the app's io work finishes.
 */
object PageTestSupport {

    /** Runs the main looper (and its clock) until [done] holds or [timeoutMs] of real time pass. */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Subscribes and waits for the first item; an error is rethrown. */
    fun <T : Any> await(observable: Observable<T>): T {
        var item: T? = null
        var error: Throwable? = null
        observable.subscribe({ if (item == null) item = it }, { error = it })
        waitUntil { item != null || error != null }
        error?.let { throw it }
        return item!!
    }

    /** Init done, server up, device logged in (GuideActivity's login use case). */
    fun startAppLoggedIn() {
        VpnTestSupport.restartEventBusMainPoster()
        await(ADFreeBaseApplication.getInstance().createInitObservable())
        // Each test class stops the server after its tests (ApiServer.stop in @After).
        ApiServer.start(URI(ADFreeBaseApplication.getInstance().getApiBaseUrl()).port)
        await(ServiceLocator.getInstance().adCacheManager.execute(LoginUseCase.LoginRequest()))
    }
}
