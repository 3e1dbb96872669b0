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
 * Android's part for the VPN tests: ProxyService is bound for real when the app binds it
 * (Robolectric's real bound services), the main looper and its clock run while the app's io work
 * and the service's timer go on, and the app is initialised and logged in at the API server of
 * stubs/ as the splash does it.
 */
object VpnTestSupport {

    fun waitUntil(timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <T : Any> await(observable: Observable<T>, timeoutMs: Long = 20000): T {
        var item: T? = null
        var error: Throwable? = null
        observable.subscribe({ if (item == null) item = it }, { error = it })
        waitUntil(timeoutMs) { item != null || error != null }
        error?.let { throw it }
        return item!!
    }

    /**
     * EventBus is one per process and outlives a test, the main looper's queue does not: an event
     * an io thread posts for a MAIN subscriber as a test ends leaves EventBus' main-thread poster
     * waiting on a message Robolectric drops, and then no event posted off the main thread reaches
     * a MAIN subscriber again (home, dialogs, ad engine). A new message sets it going.
     */
    fun restartEventBusMainPoster() {
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster")
            .apply { isAccessible = true }.get(EventBus.getDefault()) as Handler
        poster.sendMessage(poster.obtainMessage())
    }

    fun startAppLoggedIn() {
        restartEventBusMainPoster()
        System.setProperty("robolectric.bindRealServices", "true")
        // As on a device: unbinding does not report the service as disconnected.
        shadowOf(ADFreeBaseApplication.getInstance()).setUnbindServiceCallsOnServiceDisconnected(false)
        await(ADFreeBaseApplication.getInstance().createInitObservable())
        ApiServer.start(URI(ADFreeBaseApplication.getInstance().getApiBaseUrl()).port)
        await(ServiceLocator.getInstance().adCacheManager.execute(LoginUseCase.LoginRequest()))
    }

    fun state(): VPNStatus = ProxyServiceManager.getInstance().getVpnStatusInfo().state

    /** Connects as the connect button does; the engine stand-in takes the place of the tunnel. */
    fun connect(style: VPNActionStartStyle = VPNActionStartStyle.BUTTON) {
        await(ProxyServiceManager.getInstance().startVpnObservable(style), 30000)
        assertEquals(VPNStatus.CONNECTED, state())
    }

    /** Leaves the manager stopped (its state outlives the test) and the API server down. */
    fun stopAll() {
        try {
            if (state() != VPNStatus.STOPPED) {
                ProxyServiceManager.getInstance().stopVpnObservable(VPNActionStopStyle.BUTTON).subscribe({ }, { })
                waitUntil { state() == VPNStatus.STOPPED }
            }
        } finally {
            ApiServer.stop()
        }
    }
}
