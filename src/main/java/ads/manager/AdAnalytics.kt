/*
 * Reports the ad lifecycle to PerfReporter: requests sent, succeeded, failed or broken, shows that
 * succeeded or failed, and earnings. Each event carries the position, ad name and ad ID, plus the
 * connection state and target country read from VpnConnectionManager at call time. Per-position
 * serial counters for fetches and shows are kept in memory, advance only while the connection
 * monitor reports connected, and are reset by clearCounts. Load traces are opened by
 * startLoadTrace and closed by passing them to stopLoadTrace. Earnings flow from trackAdValue
 * through trackAdValueDetails and trackEarning into accumulateEarning, which keeps a running total
 * per currency and emits ad_valuable once a threshold is reached.
 */
package ads.manager

import app.ads.DynamicConfigManager
import app.ads.vpn.VpnConnectionManager
import app.analytics.EventParams
import app.perf.PerfReporter
import sdk.vpn.free.core.bean.ads.AdOperationItem
import app.core.ads.AdFetchData
import sdk.vpn.free.core.bean.ads.AdDataItem
import app.launch.FirstOpenStore
import app.resources.AppLog
import com.google.android.gms.ads.AdValue
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import com.google.gson.GsonBuilder

/**
 * Centralises Firebase tracking and global count bookkeeping for ads.
 */
object AdAnalytics {

    /**
     * Show serials keyed by position; written only by incrementShowCount and emptied by
     * clearCounts.
     */
    private val showCounts: ConcurrentMap<AdPosition, Long> = ConcurrentHashMap()
    /**
     * Fetch serials keyed by position; within this object they advance only through
     * trackFetchSuccess.
     */
    private val fetchCounts: ConcurrentMap<AdPosition, Long> = ConcurrentHashMap()

    /**
     * Returns the position's serial after this call. When connected, the stored value is raised by
     * one, stored and returned; otherwise the stored value is returned unchanged. For example, a
     * stored 2 gives 3 when connected and 2 when not, and a position first seen while disconnected
     * gives 0.
     */
    fun incrementShowCount(adPosition: AdPosition): Long {
        // Seeding 0 lets the first read find a stored value instead of relying on the fallback.
        showCounts.putIfAbsent(adPosition, 0L)
        var count = showCounts[adPosition] ?: 0L
        if (VpnConnectionManager.instance.connectionMonitor.state.isConnected) {
            count += 1L
            showCounts[adPosition] = count
        }
        return count
    }

    /**
     * Applies the same rule as incrementShowCount to fetchCounts, so fetches and shows are
     * numbered independently per position.
     */
    fun incrementFetchCount(adPosition: AdPosition): Long {
        fetchCounts.putIfAbsent(adPosition, 0L)
        var count = fetchCounts[adPosition] ?: 0L
        if (VpnConnectionManager.instance.connectionMonitor.state.isConnected) {
            count += 1L
            fetchCounts[adPosition] = count
        }
        return count
    }

    /**
     * Sent before a load. It carries no Result or Serial and leaves fetchCounts untouched.
     */
    fun trackFetchSent(adFetchData: AdFetchData) {
        EventParams().apply {
            put("Position", adFetchData.adPosition.key)
            put("ADName", adFetchData.positionData.name)
            put("ADID", adFetchData.adId)
            put("Connection", VpnConnectionManager.instance.connectionMonitor.state.eventName)
            put("Target", VpnConnectionManager.instance.targetCountry)
        }.also {
            PerfReporter.report(it, 3, "ad_request_sent")
        }
    }

    /**
     * A non-null adError puts its errorCode in Result; otherwise Result is "SUCCESS". Every call
     * also advances the fetch serial when connected.
     */
    fun trackFetchSuccess(adFetchData: AdFetchData, adError: FreeAdsManager.ADException?) {
        EventParams().apply {
            put("Position", adFetchData.adPosition.key)
            put("ADName", adFetchData.positionData.name)
            put("ADID", adFetchData.adId)
            put("Connection", VpnConnectionManager.instance.connectionMonitor.state.eventName)
            put("Target", VpnConnectionManager.instance.targetCountry)
            put("Result", adError?.errorCode ?: "SUCCESS")
            put("Serial", incrementFetchCount(adFetchData.adPosition))
        }.also {
            PerfReporter.report(it, 3, "ad_request_successful")
        }
    }

    /**
     * Result follows the same rule as in trackFetchSuccess, and Serial comes from the show
     * counter.
     */
    fun trackShowSuccess(adCache: AdOperationItem, adError: FreeAdsManager.ADException?) {
        EventParams().apply {
            put("Position", adCache.adPosition.key)
            put("ADName", adCache.positionData.name)
            put("ADID", adCache.adId)
            put("Connection", VpnConnectionManager.instance.connectionMonitor.state.eventName)
            put("Target", VpnConnectionManager.instance.targetCountry)
            put("Result", adError?.errorCode ?: "SUCCESS")
            put("Serial", incrementShowCount(adCache.adPosition))
        }.also {
            PerfReporter.report(it, 3, "ad_show_successful")
        }
    }

    /**
     * Built from the position and its data, not from fetch data, so no ad ID from a fetch is
     * available.
     */
    fun trackRequestBroken(adPosition: AdPosition, adPositionData: AdDataItem) {
        EventParams().apply {
            put("Position", adPosition.key)
            put("ADName", adPositionData.name)
            // For an unavailable position, ADID is omitted; otherwise the unit ID of the FIRST
            // waterfall level is reported.
            if (!adPositionData.isUnavailable()) {
                put("ADID", adPositionData.getAdUnitId(AdWaterfallLevel.FIRST)
                )
            }
            put("Connection", VpnConnectionManager.instance.connectionMonitor.state.eventName)
            put("Target", VpnConnectionManager.instance.targetCountry)
        }.also {
            PerfReporter.report(it, 3, "ad_request_broken")
        }
    }

    /**
     * When adError is null, Result is left out entirely, unlike trackShowFailed, which reports
     * "UNKNOWN".
     */
    fun trackFetchFailed(adFetchData: AdFetchData, adError: FreeAdsManager.ADException?) {
        EventParams().apply {
            put("Position", adFetchData.adPosition.key)
            put("ADName", adFetchData.positionData.name)
            put("ADID", adFetchData.adId)
            put("Connection", VpnConnectionManager.instance.connectionMonitor.state.eventName)
            put("Target", VpnConnectionManager.instance.targetCountry)
            adError?.let {
                put("Result", it.errorCode)
            }
        }.also {
            PerfReporter.report(it, 3, "ad_request_failed")
        }
    }

    fun trackShowFailed(adCache: AdOperationItem, adError: FreeAdsManager.ADException?) {
        EventParams().apply {
            put("Position", adCache.adPosition.key)
            put("ADName", adCache.positionData.name)
            put("ADID", adCache.adId)
            put("Connection", VpnConnectionManager.instance.connectionMonitor.state.eventName)
            put("Target", VpnConnectionManager.instance.targetCountry)
            put("Result", adError?.errorCode ?: "UNKNOWN")
        }.also {
            PerfReporter.report(it, 3, "ad_show_failed")
        }
    }

    /**
     * The returned trace is already started. The caller keeps it and passes it to stopLoadTrace
     * when the load ends.
     */
    fun startLoadTrace(adFetchData: AdFetchData): Trace {
        return Firebase.performance.newTrace("AD-Load").also {
            it.start()
            it.putAttribute("Advertising", adFetchData.positionData.name)
            // UserCountry is set only when getCurrentCountry returns non-null; both countries are
            // upper-cased with the default locale.
            DynamicConfigManager.getInstance().getCurrentCountry("-")?.uppercase(
                Locale.getDefault()
            )?.also { userCountry ->
                it.putAttribute("UserCountry", userCountry)
            }
            // NodeCountry is always set, unlike UserCountry.
            VpnConnectionManager.instance.targetCountry.uppercase(Locale.getDefault()).also { targetCountry ->
                it.putAttribute("NodeCountry", targetCountry)
            }
            // Traces use the state's traceName, while events use its eventName.
            it.putAttribute("Connection", VpnConnectionManager.instance.connectionMonitor.state.traceName)
        }
    }

    /**
     * A null trace is ignored. A null adError records Result as "UNKNOWN", never "SUCCESS".
     */
    fun stopLoadTrace(adError: FreeAdsManager.ADException?, trace: Trace?) {
        trace?.apply {
            putAttribute("Result", adError?.errorCode ?: "UNKNOWN")
            PerfReporter.report(this)
        }
    }

    /**
     * Identical to stopLoadTrace; no code in this object starts a show trace.
     */
    fun stopShowTrace(adError: FreeAdsManager.ADException?, trace: Trace?) {
        trace?.apply {
            putAttribute("Result", adError?.errorCode ?: "UNKNOWN")
            PerfReporter.report(this)
        }
    }

    /**
     * Called by accumulateEarning with the summed total that reached the threshold, not with a
     * single ad's value.
     */
    fun trackValuable(currency: String, value: Long) {
        EventParams().apply {
            put("currency", currency)
            put("value", value)
        }.also {
            PerfReporter.report(it, 3, "ad_valuable")
        }
    }

    fun trackAdValue(adCache: AdOperationItem, adValue: AdValue) {
        trackAdValueDetails(adCache, adCache.adPosition.key, adCache.positionData.name, adCache.adId, adValue)
    }

    fun trackAdValueDetails(adCache: AdOperationItem?, adPositionKey: String, adPositionName: String, adId: String, adValue: AdValue) {
        // Precision 0 and any value not listed here become "UNKNOWN".
        val precisionType = when (adValue.precisionType) {
            2 -> "PUBLISHER_PROVIDED"
            3 -> "PRECISE"
            1 -> "ESTIMATED"
            else -> "UNKNOWN"
        }
        // valueMicros is passed on unchanged, so the earning values and threshold below are in
        // micro-units of currencyCode.
        trackEarning(adPositionKey, adPositionName, adId, precisionType, adValue.valueMicros, adValue.currencyCode)
    }

    /**
     * Logs, reports ad_earning, then adds the value to the running total for its currency. Because
     * of this order, any ad_valuable event comes after the ad_earning event for the same amount.
     */
    fun trackEarning(adPositionKey: String, adPositionName: String, adId: String, precisionType: String, value: Long, currencyCode: String) {
        val gsonBuilder = GsonBuilder()
        // With escaping off, characters such as < or = in values appear literally in the log line.
        gsonBuilder.disableHtmlEscaping()
        val gson = gsonBuilder.create()
        val adEarnData = mapOf(
            "type" to precisionType,
            "currency" to currencyCode,
            "value" to value
        )
        AppLog.log(
            "FreeAdsDIHelper",
            "admob sdk operation [show]: [earn] adPositionKey=$adPositionKey adId= $adId adEarnData=${gson.toJson(adEarnData)}"
        )
        EventParams().apply {
            put("Position", adPositionKey)
            put("ADName", adPositionName)
            put("ADID", adId)
            put("Connection", VpnConnectionManager.instance.connectionMonitor.state.eventName)
            put("Target", VpnConnectionManager.instance.targetCountry)
            put("currency", currencyCode)
            put("value", value)
            put("type", precisionType)
            // True only when FirstOpenStore has recorded first-open info.
            put("firstOpen", FirstOpenStore.firstOpenInfo() != null)
        }.also {
            PerfReporter.report(it, 3, "ad_earning")
        }
        accumulateEarning(value, currencyCode)
    }

    /**
     * After this, the next connected increment for any position returns 1.
     */
    fun clearCounts() {
        showCounts.clear()
        fetchCounts.clear()
    }

    private fun accumulateEarning(value: Long, currency: String) {
        // The key includes the currency, so amounts in different currencies are never added
        // together.
        val prefKey = "KEY_AD_EARNING-$currency"
        val newValue = ADFreeBaseApplication.getPreferences().getLong(prefKey, 0L) + value
        // The threshold falls back to 50000 when the config or its threshold is null. With micros,
        // that is 0.05 of the currency unit.
        val remoteThreshold = DynamicConfigManager.getInstance().getEarningThreshold()?.threshold ?: 50000L
        // Example: a stored 30000 plus 25000 gives 55000, which reaches 50000. ad_valuable then
        // reports 55000 and the stored total resets to 0, so the excess over the threshold is not
        // carried forward.
        if (newValue >= remoteThreshold) {
            trackValuable(currency, newValue)
            ADFreeBaseApplication.getPreferences().putLong(prefKey, 0L)
        } else {
            ADFreeBaseApplication.getPreferences().putLong(prefKey, newValue)
        }
    }
}
