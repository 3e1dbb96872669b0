/*
 * Checks AdAnalytics' per-position counters against the VPN state: two fetches and one show while
 * connected, and one fetch with the VPN off.
 */
package ads.manager

import app.core.ads.AdFetchData
import app.vpn.proxy.manager.VpnTestSupport
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.vpn.free.core.bean.ads.AdOperationItem

/** The per-position serial numbers of the fetch and show events count only over the VPN. */
@RunWith(RobolectricTestRunner::class)
class AdAnalyticsCountersTest {
    private val position = AdPosition.EXIT_BEFORE_UNLINK

    private fun fetchData(): AdFetchData {
        val data = FreeAdsManager.getInstance().getAdsConfig().getPositions().findAdDataItem(position)!!
        // The !! makes the test fail at once if the config has no EXIT_BEFORE_UNLINK entry or no
        // FIRST-level id.
        return AdFetchData(position, data, AdWaterfallLevel.FIRST, data.getAdUnitId(AdWaterfallLevel.FIRST)!!)
    }

    @After
    fun tearDown() = VpnTestSupport.stopAll()

    @Test
    fun fetchesAndShowsAreCountedApartWhileConnected() {
        VpnTestSupport.startAppLoggedIn()
        VpnTestSupport.connect()
        // Cleared after connecting, so anything counted on the way to CONNECTED does not skew the
        // numbers.
        AdAnalytics.clearCounts()
        val fetch = fetchData()

        AdAnalytics.trackFetchSuccess(fetch, null)
        AdAnalytics.trackFetchSuccess(fetch, null)
        AdAnalytics.trackShowSuccess(AdOperationItem.create(position, fetch.positionData, fetch.level, fetch.adId), null)

        // incrementFetchCount adds one and returns the new total: two tracked fetches plus this
        // call give 3, and one tracked show plus the call gives 2.
        assertEquals(3L, AdAnalytics.incrementFetchCount(position))
        assertEquals(2L, AdAnalytics.incrementShowCount(position))
    }

    @Test
    fun nothingIsCountedWithoutTheVpn() {
        VpnTestSupport.startAppLoggedIn()
        AdAnalytics.clearCounts()

        AdAnalytics.trackFetchSuccess(fetchData(), null)

        // Even the increment call is not counted while disconnected, so the result stays 0.
        assertEquals(0L, AdAnalytics.incrementFetchCount(position))
    }
}
