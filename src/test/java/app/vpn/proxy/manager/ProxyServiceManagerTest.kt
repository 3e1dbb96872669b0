/*
 * Drives ProxyServiceManager through whole VPN sessions with the app logged in. It covers
 * connecting on a chosen line, line changes, the session time limit and its extension, the session
 * running out, starts that fail or are stopped early, and the auto-start activity. Helpers from
 * VpnTestSupport connect, read the state and wait. engineCountry asks the running engine which
 * country it is on, so tests check the engine and not only the manager. Every test ends with
 * stopAll, after which a home activity built by the test is paused, stopped and destroyed.
 */
package app.vpn.proxy.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.os.IBinder
import android.view.View
import apiserver.ApiServer
import app.ads.DynamicConfigManager
import app.bean.VpnStartConfig
import app.ixbevan.IxbeVanManager
import app.vpn.dialog.VpnExtendDialog
import app.vpn.proxy.manager.VpnTestSupport.await
import app.vpn.proxy.manager.VpnTestSupport.connect
import app.vpn.proxy.manager.VpnTestSupport.state
import app.vpn.proxy.manager.VpnTestSupport.waitUntil
import com.norroro.thumb.up.R
import com.norroro.thumb.up.pages.home.HomeActivity
import com.valtavo.logic.core.aidl.IProxyService
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNActionStopStyle
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.pages.StartVPNServiceActivity
import com.valtavo.logic.core.proxy.ProxyService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.ServerSocket
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class ProxyServiceManagerTest {
    /**
     * Getters, so each use reads the instances as set up for the current test.
     */
    private val manager get() = ProxyServiceManager.getInstance()
    private val app get() = ADFreeBaseApplication.getInstance()
    /**
     * Set only by tests that open the home page; tearDown closes it when it is present.
     */
    private var home: ActivityController<HomeActivity>? = null

    @Before
    fun setUp() = VpnTestSupport.startAppLoggedIn()

    @After
    fun tearDown() {
        VpnTestSupport.stopAll()
        home?.pause()?.stop()?.destroy()
    }

    /**
     * Queries the engine's link info with a 20 s timeout; the result is null when the engine has
     * no server info.
     */
    private fun engineCountry(): String? = await(manager.queryLinkInfo(), 20000).serverInfo?.countryCode

    @Test
    fun connectReachesConnectedOnTheSelectedLine() {
        DynamicConfigManager.getInstance().selectLineArea("jp", false)
        connect()
        assertEquals("jp", manager.getVpnStatusInfo().displayCountryCode)
        assertEquals("jp", engineCountry())
    }

    @Test
    fun remoteConfigDurationSetsTheSessionLength() {
        val file = File.createTempFile("remote_config", ".json")
        // The duration value is itself JSON inside a string: 30 to 120 s, with a default of 60.
        file.writeText("""{"connect_vpn_duration": "{\"min_duration\":30,\"max_duration\":120,\"default_duration\":60}"}""")
        // The config fetch reads this file while the property is set.
        System.setProperty("remoteconfig.data", file.path)
        try {
            await(DynamicConfigManager.getInstance().fetchConfigObservable())
            connect()
            waitUntil(20000) { manager.getAliveLimitSeconds() > 0 }
            // The default 60 s, less the few seconds counted down before it is read, lands in 50
            // to 60.
            assertTrue(manager.getAliveLimitSeconds() in 50..60)
        } finally {
            // Clears the property and fetches again, so the next tests get the config without the
            // file.
            System.clearProperty("remoteconfig.data")
            await(DynamicConfigManager.getInstance().fetchConfigObservable())
        }
    }

    @Test
    fun lineChangeWhileConnectedReachesTheEngine() {
        DynamicConfigManager.getInstance().selectLineArea("jp", false)
        connect()
        // Same protocol, so the service sends the new line to the running engine (isSameConfig).
        DynamicConfigManager.getInstance().selectLineArea("us", true)
        // Polls the engine until it reports "us"; the status must still be CONNECTED after the
        // switch.
        waitUntil(20000) { engineCountry() == "us" }
        assertEquals(VPNStatus.CONNECTED, state())
    }

    @Test
    fun timeLeftCountsDownAndTheExtendDialogAddsTime() {
        connect()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        waitUntil(20000) { manager.getAliveLimitSeconds() > 0 }
        val first = manager.getAliveLimitSeconds()
        // The count must fall by at least 2 s, so the countdown is running before the limit is
        // changed.
        waitUntil(20000) { manager.getAliveLimitSeconds() <= first - 2 }

        // Run the time down below the tip threshold: the manager offers the extend dialog.
        val threshold = DynamicConfigManager.getInstance().getExtendTipThresholdSeconds()
        assertTrue(threshold > 20)
        // Adds a negative amount that leaves 10 s below the threshold. For example, a threshold of
        // 60 with 3600 s left gives 60 - 10 - 3600 = -3550, leaving 50 s. If less than threshold -
        // 10 is left already, minOf gives 0 and nothing changes.
        await(manager.addServiceAliveLimitAsync(minOf(0L, threshold - 10 - manager.getAliveLimitSeconds())), 20000)
        waitUntil(20000) { ShadowDialog.getLatestDialog() is VpnExtendDialog }
        val before = manager.getAliveLimitSeconds()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.li_extend_vpn)!!.performClick()
        // The extension must add more than half a step; the other half leaves room for the seconds
        // counted down while waiting.
        waitUntil(30000) { manager.getAliveLimitSeconds() > before + DynamicConfigManager.getInstance().getVpnStepDuration() / 2 }
    }

    @Test
    fun aReconnectOfTheEngineStillCountsOneSecondPerSecond() {
        connect()
        var service: IProxyService? = null
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                service = IProxyService.Stub.asInterface(binder)
            }
            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        // Binds without the auto-create flag, to reach the running service through its binder
        // interface.
        app.bindService(Intent(app, ProxyService::class.java), connection, 0)
        waitUntil(20000) { service != null }
        // The engine reconnects the running session: connecting, then connected again.
        val config = VpnStartConfig.deserialize(service!!.vpnStartConfig)!!
        // Starts again with the stored start config's own values, so the line and settings stay as
        // they were.
        service!!.start(config.startStyle.id, config.isSmartMode, config.token, config.protocol, config.lineAreaCode, config.initAliveSeconds, false, false)
        // A CONNECTED status whose previous state is CONNECTING shows that the reconnect has
        // passed.
        waitUntil(30000) { state() == VPNStatus.CONNECTED && manager.getVpnStatusInfo().previousState == VPNStatus.CONNECTING }
        val before = manager.getAliveLimitSeconds()
        val start = System.currentTimeMillis()
        // The wait serves as a 4 s pause measured on the wall clock.
        waitUntil(20000) { System.currentTimeMillis() - start > 4000 }
        val counted = before - manager.getAliveLimitSeconds()
        app.unbindService(connection)
        // The range of 3 to 5 s allows one second either way for where the ticks fall.
        assertTrue("counted $counted s in 4 s", counted in 3..5)
    }

    @Test
    fun sessionRunningOutStopsWithTheAppStyle() {
        connect()
        waitUntil(20000) { manager.getAliveLimitSeconds() > 0 }
        // Leaves 2 s on the session; with 3600 s left, the amount is -3598.
        await(manager.addServiceAliveLimitAsync(2 - manager.getAliveLimitSeconds()), 20000)
        waitUntil(20000) { state() == VPNStatus.STOPPED }
        // Running out records the stop style APP in the preferences.
        assertEquals(VPNActionStopStyle.APP.value, ADFreeBaseApplication.getPreferences().getString("KEY_VPN_STOP_STYLE", ""))
    }

    @Test
    fun withoutNetworkTheStartEndsStoppedAndNoServiceStarts() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network for the start to find.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Started on this thread, so CONNECTING is set before the wait (the status the previous
        // test's stop left, STOPPED after STOPPING, does not end it): the start went through
        // CONNECTING and STOPPING back to STOPPED.
        manager.startVpnService(VPNActionStartStyle.BUTTON)
        waitUntil(20000) { state() == VPNStatus.STOPPED && manager.getVpnStatusInfo().previousState == VPNStatus.STOPPING }
        // The start never started a service.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun aStartWhoseTokenFetchFailsEndsStopped() {
        // With no stored account and the server down, the start's token fetch cannot succeed.
        IxbeVanManager.accountStore().run { clearAccount(getAccount()) }
        ApiServer.stop()
        await(manager.startVpnObservable(VPNActionStartStyle.BUTTON), 20000)
        // The observable completes, and the status must then come to STOPPED.
        waitUntil { state() == VPNStatus.STOPPED }
    }

    @Test
    fun aStopWhileTheConfigIsPreparedEndsStopped() {
        IxbeVanManager.accountStore().run { clearAccount(getAccount()) }
        ApiServer.stop()
        // A server that takes the token request and never answers: the preparation waits.
        ServerSocket(URI(app.getApiBaseUrl()).port).use {
            // A marker value; the wait below ends once the start has overwritten it, so the stop
            // comes while the start is under way.
            ADFreeBaseApplication.getPreferences().putString("net_line_connect_country_code", "-")
            manager.startVpnService(VPNActionStartStyle.BUTTON)
            waitUntil { ADFreeBaseApplication.getPreferences().getString("net_line_connect_country_code", "") != "-" }
            // Stops during the hanging preparation; the state must be STOPPED when the stop
            // completes.
            await(manager.stopVpnObservable(VPNActionStopStyle.BUTTON))
            assertEquals(VPNStatus.STOPPED, state())
        }
    }

    @Test
    fun autoStartActivityResumesAManualConnect() {
        // What a manual connect left in the store when the app's process ended with the VPN up.
        ADFreeBaseApplication.getPreferences().putString("manual_disconnect_sdk", "manualConnect")
        val activity = Robolectric.buildActivity(StartVPNServiceActivity::class.java).setup().get()
        // The activity finishes itself at once in both the resume and the leave case.
        assertTrue(activity.isFinishing)
        waitUntil(30000) { state() == VPNStatus.CONNECTED }
    }

    @Test
    fun autoStartActivityLeavesAManualDisconnect() {
        ADFreeBaseApplication.getPreferences().putString("manual_disconnect_sdk", "manualDisconnect")
        val activity = Robolectric.buildActivity(StartVPNServiceActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        // A start would leave STOPPED at once; the positive test is connected within this time.
        val start = System.currentTimeMillis()
        // The wait ends on any state other than STOPPED, or after 10 s; only STOPPED at the end
        // passes.
        waitUntil(20000) { state() != VPNStatus.STOPPED || System.currentTimeMillis() - start > 10000 }
        assertEquals(VPNStatus.STOPPED, state())
        // No service was started either.
        assertNull(shadowOf(app).nextStartedService)
    }
}
