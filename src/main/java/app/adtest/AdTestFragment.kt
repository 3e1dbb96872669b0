/*
 * Drives an ad-testing screen where a spinner picks one AdPosition and buttons act on
 * FreeAdsManager for that position. Each waterfall level (FIRST, SECOND, THIRD) gets its own
 * buttons to create, consume and clear a cached ad, and to change a per-level delay stored in
 * preferences. A "fetch all" run loads every AdPosition one after another and keeps a JSON report
 * of successes and failures. The cache and config labels are rebuilt by updateCacheCounts after
 * each spinner change, each delay change and each ON_AD_FETCH_ENGINE_WATCHING event from EventBus.
 * binding must be inflated before anything here reads it.
 */
package app.adtest

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.google.gson.GsonBuilder

import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import com.valtavo.logic.core.pages.funtest.FunTestActivity

import app.page.dialog.BaseVpnFragment
import app.page.dialog.bindDisposable
import app.test.binding.FragmentAdTestBinding

import app.event.EventMessage
import app.event.EventType

import com.proxy.client.app.logic.ads.AdConfigManager
import sdk.vpn.free.core.bean.ads.AdOperationItem
import app.resources.AppDiagnostics
import app.resources.AppLog
import app.util.DisplayUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AdTestFragment : BaseVpnFragment() {

    /**
     * Set in onCreateView; every UI method reads it, so none may run before the view is inflated.
     */
    private lateinit var binding: FragmentAdTestBinding
    /**
     * The position that all single-position buttons act on; it starts as LINK_SIMPLE and the
     * spinner changes it.
     */
    private var adPosition: AdPosition = AdPosition.LINK_SIMPLE

    /**
     * Enum order is fixed, so fetchAdSequence walks positions in declaration order and can find
     * each by indexOf, since enum values are unique.
     */
    private val adPositionList = AdPosition.values().toList()
    /**
     * Together with fetchFailureMap, this holds the result of the current fetch-all run;
     * restartFetchAll empties both.
     */
    private val fetchSuccessList = ArrayList<AdPosition>()
    /**
     * Keyed by AdPosition.key, so a second failure for the same key overwrites the first message
     * instead of adding an entry.
     */
    private val fetchFailureMap = HashMap<String, String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAdTestBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Returns the content container inside the inflated layout rather than the root view.
     */
    override fun getPageView(): View = binding.content_layout

    /**
     * Runs after onCreateView, so the binding already exists when the toolbar and the labels are
     * set up.
     */
    override fun onPageViewCreated(view: View, savedInstanceState: Bundle?) {
        val baseActivity = requireActivity() as BaseSwipeBackActivity
        baseActivity.setSupportActionBar(binding.select_line_toolbar)
        baseActivity.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setElevation(DisplayUtils.dpToPx(requireContext(), 4.0f))
        }
        binding.select_line_toolbar.setNavigationOnClickListener {
            requireActivity().finish()
        }
        DisplayUtils.setStatusBarTransparent(requireActivity())
        setupViews()
        updateCacheCounts()
        // Registration comes last, so an event can only arrive after the views and listeners are
        // ready; onDestroy removes it.
        EventBus.getDefault().register(this)
    }

    /**
     * MAIN delivery lets the handler write to the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        // Other event types are ignored.
        if (event.type == EventType.ON_AD_FETCH_ENGINE_WATCHING) {
            updateCacheCounts()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun setupViews() {
        // The labels are built from AdPosition.values() in enum order, so a spinner index is also
        // an index into values(); onItemSelected relies on this.
        val adTypeOptions = AdPosition.values().toList().map { getPositionName(it) }
        // 初始化 Spinner
        val adTypeAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            adTypeOptions
        )
        adTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinner_ad_type.adapter = adTypeAdapter

        // 设置监听器
        binding.spinner_ad_type.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The index maps back through the same enum order used to build the labels.
                adPosition = AdPosition.values()[position]
                updateCacheCounts()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }
        // Selects the entry for the current adPosition, so the spinner matches the field when the
        // screen opens.
        binding.spinner_ad_type.setSelection(AdPosition.values().indexOf(adPosition))

        binding.bt_ad_cache_create_for_level_first.setOnClickListener { createDemoAdFirst() }
        binding.bt_ad_consume_for_level_first.setOnClickListener { consumeFirstAd() }
        binding.bt_ad_clear_for_level_first.setOnClickListener { clearFirstAd() }
        binding.bt_ad_delay_for_level_first_add.setOnClickListener { increaseFirstDelay() }
        binding.bt_ad_delay_for_level_first_sub.setOnClickListener { decreaseFirstDelay() }

        binding.bt_ad_cache_create_for_level_second.setOnClickListener { createDemoAdSecond() }
        binding.bt_ad_consume_for_level_second.setOnClickListener { consumeSecondAd() }
        binding.bt_ad_clear_for_level_second.setOnClickListener { clearSecondAd() }
        binding.bt_ad_delay_for_level_second_add.setOnClickListener { increaseSecondDelay() }
        binding.bt_ad_delay_for_level_second_sub.setOnClickListener { decreaseSecondDelay() }

        binding.bt_ad_cache_create_for_level_third.setOnClickListener { createDemoAdThird() }
        binding.bt_ad_consume_for_level_third.setOnClickListener { consumeThirdAd() }
        binding.bt_ad_clear_for_level_third.setOnClickListener { clearThirdAd() }
        binding.bt_ad_delay_for_level_third_add.setOnClickListener { increaseThirdDelay() }
        binding.bt_ad_delay_for_level_third_sub.setOnClickListener { decreaseThirdDelay() }

        binding.bt_ad_fetch.setOnClickListener { fetchAd() }
        binding.bt_ad_fetch_interrupt_by_vpn_connect.setOnClickListener { showAdFromToon() }
        binding.bt_ad_fetch_interrupt_by_vpn_disconnect.setOnClickListener { showAdNotFromToon() }

        binding.bt_ad_show.setOnClickListener { checkFetchingAsVpnConnected() }
        binding.bt_ad_show_no_bind.setOnClickListener { checkFetchingAsVpnDisconnected() }
        binding.bt_clear_all_ad_cache.setOnClickListener { clearAdCacheByType() }
        binding.bt_function_test.setOnClickListener { openFunTestPage() }

        binding.bt_terminal_all_ad_fetching.setOnClickListener { stopAllAdFetching() }
        binding.bt_ad_clear_cache.setOnClickListener { clearAllAdCache() }
        binding.bt_fetch_all_ad.setOnClickListener { reloadAdList() }
    }

    /**
     * The fetch-all button goes through here to restartFetchAll.
     */
    private fun reloadAdList() {
        restartFetchAll()
    }

    /**
     * Stops fetching with release() and clears the cache with refresh(), as the separate stop and
     * clear buttons do, then resets the report and starts the chain at the first position.
     */
    private fun restartFetchAll() {
        if (adPositionList.isEmpty()) {
            showSnackBar("ad position list is empty")
        }
        FreeAdsManager.getInstance().release()
        FreeAdsManager.getInstance().refresh()

        fetchSuccessList.clear()
        fetchFailureMap.clear()
        updateFetchReport()
        // Only the first position is requested here; fetchAdSequence moves through the rest.
        fetchAdSequence(adPositionList[0], adPositionList)
    }

    // Fetches the given position, then moves on to the next one in the list until all are done
    private fun fetchAdSequence(adPosition: AdPosition, adPositionList: List<AdPosition>) {
        showSnackBar("Start fetch ad: adPosition=${adPosition}")
        val subscription = FreeAdsManager.getInstance().observeAdLoad(adPosition, true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                fetchSuccessList.add(adPosition)
                showSnackBar("Fetch ad success: adPosition=${adPosition}")
                updateFetchReport()
                // indexOf finds the position's place in the list to choose the next one.
                val currentIndex = adPositionList.indexOf(adPosition)
                if (currentIndex < adPositionList.size - 1) {
                    fetchAdSequence(adPositionList[currentIndex + 1], adPositionList)
                } else {
                    showSnackBar("Fetch all ad finish")
                    val message = ("Fetch all Ad Result : ${buildFetchReport()}")
                    AppLog.debug("ProxyService",message)
                    // On success, the value emitted by observeAdLoad is sent as the payload.
                    AppDiagnostics.recordWithPayload(message, it)
                }
            }, {
                // A null message is stored as "Unknown exception", so the report always has a
                // readable string.
                fetchFailureMap[adPosition.key] = it.message ?: "Unknown exception"
                updateFetchReport()
                showSnackBar("Fetch ad failed: adPosition=${adPosition} error=${it.message}")
                val currentIndex = adPositionList.indexOf(adPosition)
                if (currentIndex < adPositionList.size - 1) {
                    fetchAdSequence(adPositionList[currentIndex + 1], adPositionList)
                } else {
                    showSnackBar("Fetch all ad finish")
                    val message = ("Fetch all Ad Result : ${buildFetchReport()}")
                    AppLog.debug("ProxyService", message)
                    // Here the payload is the error that ended the last position.
                    AppDiagnostics.recordWithPayload(message, it)
                }
            })
        // Each step in the chain adds its own subscription to the inherited disposable.
        subscription.bindDisposable(disposable)
    }

    private fun updateFetchReport() {
        binding.tv_fetch_all_status.text = buildFetchReport()
    }

    /**
     * finishCount counts both outcomes. For example, five positions with two successes and one
     * failure give finishCount 3 and totalCount 5; the run is done when the two are equal. A new
     * Gson is built on each call with pretty printing, and with HTML escaping turned off so
     * characters such as < and = in error messages appear as written.
     */
    private fun buildFetchReport(): String {
        val finishCount = fetchSuccessList.size + fetchFailureMap.size
        val totalCount = adPositionList.size

        val gsonBuilder = GsonBuilder().apply {
            setPrettyPrinting()
            disableHtmlEscaping()
        }
        val gson = gsonBuilder.create()

        return gson.toJson(mapOf(
            "finishCount" to finishCount,
            "totalCount" to totalCount,
            "TotalAdPositionList" to adPositionList,
            "AdPositionFetchSuccess" to fetchSuccessList,
            "AdPositionFetchFailedList" to fetchFailureMap
        ))
    }

    /**
     * Shows the configured ad ids, one JSON label per waterfall level, a total for the position,
     * and the ad unit id for the position. CacheCount goes through toString and appears as a
     * quoted string, while FetchSleep stays a JSON number, e.g. {"CacheCount":"1","FetchSleep":3}.
     */
    private fun updateCacheCounts() {
        binding.tv_ad_config.text = AdConfigManager.getAdIdsByAdPosition(adPosition).toString()

        val cacheForLevelFirstCount = FreeAdsManager.getInstance().findAdAtLevel(adPosition, AdWaterfallLevel.FIRST).count()
        // The same preference key is written by increaseFirstDelay and decreaseFirstDelay; it
        // reads as 0 until it is first set.
        val sleepForLevelFirstCount = ADFreeBaseApplication.getPreferences().getLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_FIRST", 0)
        binding.tv_ad_cache_count_for_level_first.text = GsonBuilder().apply { disableHtmlEscaping() }.create().toJson(mapOf("CacheCount" to cacheForLevelFirstCount.toString(), "FetchSleep" to sleepForLevelFirstCount))

        val cacheForLevelSecondCount = FreeAdsManager.getInstance().findAdAtLevel(adPosition, AdWaterfallLevel.SECOND).count()
        val sleepForLevelSecondCount = ADFreeBaseApplication.getPreferences().getLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_SECOND", 0)
        binding.tv_ad_cache_count_for_level_second.text = GsonBuilder().apply { disableHtmlEscaping() }.create().toJson(mapOf("CacheCount" to cacheForLevelSecondCount.toString(), "FetchSleep" to sleepForLevelSecondCount))

        val cacheForLevelThirdCount = FreeAdsManager.getInstance().findAdAtLevel(adPosition, AdWaterfallLevel.THIRD).count()
        val sleepForLevelThirdCount = ADFreeBaseApplication.getPreferences().getLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_THIRD", 0)
        binding.tv_ad_cache_count_for_level_third.text = GsonBuilder().apply { disableHtmlEscaping() }.create().toJson(mapOf("CacheCount" to cacheForLevelThirdCount.toString(), "FetchSleep" to sleepForLevelThirdCount))

        // The total comes from getAdWithLevel instead of adding up the three level counts.
        binding.tv_ad_cache_count_total.text = GsonBuilder().apply { disableHtmlEscaping() }.create().toJson(mapOf("AllCacheCount" to FreeAdsManager.getInstance().getAdWithLevel(adPosition).count().toString()))
        binding.tv_ad_fetch_engine_watching.text = FreeAdsManager.getInstance().getAdUnitId(adPosition)
    }

    /**
     * Getting the ad at this level is what consumes it; the returned value is not used.
     */
    fun consumeFirstAd() {
        val adFetchLevel = AdWaterfallLevel.FIRST
        FreeAdsManager.getInstance().getAdAtLevel(adPosition, adFetchLevel)
        showSnackBar("consume ad success: Level=${adFetchLevel.key}")
    }

    fun createDemoAdFirst() {
        createDemoAd(AdWaterfallLevel.FIRST)
    }

    fun clearFirstAd() {
        val adFetchLevel = AdWaterfallLevel.FIRST
        // Clearing a level is done by recording a failure for that level.
        FreeAdsManager.getInstance().recordAdFailure(adPosition, adFetchLevel)
        showSnackBar("clear ad success: Level=${adFetchLevel.key}")
    }

    /**
     * Adds 1 and saves, then refreshes so the FetchSleep label shows the new value.
     */
    fun increaseFirstDelay() {
        var delay = ADFreeBaseApplication.getPreferences().getLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_FIRST", 0)
        delay += 1
        ADFreeBaseApplication.getPreferences().putLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_FIRST", delay)
        updateCacheCounts()
    }

    fun decreaseFirstDelay() {
        var delay = ADFreeBaseApplication.getPreferences().getLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_FIRST", 0)
        // The check keeps the stored value at 0 or above; at 0 the button does nothing and nothing
        // is refreshed.
        if (delay > 0) {
            delay -= 1
            ADFreeBaseApplication.getPreferences().putLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_FIRST", delay)
            updateCacheCounts()
        }
    }

    /**
     * The SECOND-level methods below do the same as the FIRST ones, with their own preference key.
     */
    fun createDemoAdSecond() {
        createDemoAd(AdWaterfallLevel.SECOND)
    }

    fun consumeSecondAd() {
        val adFetchLevel = AdWaterfallLevel.SECOND
        FreeAdsManager.getInstance().getAdAtLevel(adPosition, adFetchLevel)
        showSnackBar("consume ad success: Level=${adFetchLevel.key}")
    }

    fun clearSecondAd() {
        val adFetchLevel = AdWaterfallLevel.SECOND
        FreeAdsManager.getInstance().recordAdFailure(adPosition, adFetchLevel)
        showSnackBar("clear ad success: Level=${adFetchLevel.key}")
    }

    fun increaseSecondDelay() {
        var delay = ADFreeBaseApplication.getPreferences().getLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_SECOND", 0)
        delay += 1
        ADFreeBaseApplication.getPreferences().putLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_SECOND", delay)
        updateCacheCounts()
    }

    fun decreaseSecondDelay() {
        var delay = ADFreeBaseApplication.getPreferences().getLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_SECOND", 0)
        if (delay > 0) {
            delay -= 1
            ADFreeBaseApplication.getPreferences().putLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_SECOND", delay)
            updateCacheCounts()
        }
    }

    /**
     * The THIRD-level methods below do the same as the FIRST ones, with their own preference key.
     */
    fun createDemoAdThird() {
        createDemoAd(AdWaterfallLevel.THIRD)
    }

    fun consumeThirdAd() {
        val adFetchLevel = AdWaterfallLevel.THIRD
        FreeAdsManager.getInstance().getAdAtLevel(adPosition, adFetchLevel)
        showSnackBar("consume ad success: Level=${adFetchLevel.key}")
    }

    fun clearThirdAd() {
        val adFetchLevel = AdWaterfallLevel.THIRD
        FreeAdsManager.getInstance().recordAdFailure(adPosition, adFetchLevel)
        showSnackBar("clear ad success: Level=${adFetchLevel.key}")
    }

    fun increaseThirdDelay() {
        var delay = ADFreeBaseApplication.getPreferences().getLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_THIRD", 0)
        delay += 1
        ADFreeBaseApplication.getPreferences().putLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_THIRD", delay)
        updateCacheCounts()
    }

    fun decreaseThirdDelay() {
        var delay = ADFreeBaseApplication.getPreferences().getLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_THIRD", 0)
        if (delay > 0) {
            delay -= 1
            ADFreeBaseApplication.getPreferences().putLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_THIRD", delay)
            updateCacheCounts()
        }
    }

    /**
     * Loads only the selected position, with the same true flag used by fetchAdSequence, and
     * reports success or the error message.
     */
    fun fetchAd() {
        val subscription = FreeAdsManager.getInstance().observeAdLoad(adPosition, true)
            .subscribe({
                showSnackBar("Fetch ad success")
            }, {
                showSnackBar(it?.message)
            })
        subscription.bindDisposable(disposable)
    }

    fun showAdFromToon() {
        // A success is ignored, and only errors reach the user. The boolean is the only difference
        // from showAdNotFromToon.
        val subscription = FreeAdsManager.getInstance().showAd(adPosition, true).subscribe({ }, { showSnackBar(it?.message) })
        subscription.bindDisposable(disposable)
    }

    /**
     * Same as showAdFromToon but passes false.
     */
    fun showAdNotFromToon() {
        val subscription = FreeAdsManager.getInstance().showAd(adPosition, false).subscribe({ }, { showSnackBar(it?.message) })
        subscription.bindDisposable(disposable)
    }

    /**
     * Sends the status-change check with true for the connected case; the next method sends false.
     */
    fun checkFetchingAsVpnConnected() {
        FreeAdsManager.getInstance().checkAdFetchingDataWhileVPNStatusChange(true)
    }

    fun checkFetchingAsVpnDisconnected() {
        FreeAdsManager.getInstance().checkAdFetchingDataWhileVPNStatusChange(false)
    }

    /**
     * Affects only the selected position; clearAllAdCache clears every position.
     */
    fun clearAdCacheByType() {
        FreeAdsManager.getInstance().clearAds(adPosition)
        showSnackBar("clear ad cache by type success")
    }

    fun openFunTestPage() {
        val ctx: Context = requireContext()
        val targetIntent = Intent(ctx, FunTestActivity::class.java)
        // Starting only when an activity resolves avoids an ActivityNotFoundException; anything
        // else thrown by startActivity is recorded rather than crashing the test screen.
        if (targetIntent.resolveActivity(ctx.packageManager) != null) {
            try {
                ctx.startActivity(targetIntent)
            } catch (e: Exception) {
                AppDiagnostics.record("startActivity Unexpected Exception caught: $e")
            }
        }
    }

    /**
     * The same call that restartFetchAll makes before refresh().
     */
    fun stopAllAdFetching() {
        FreeAdsManager.getInstance().release()
    }

    fun clearAllAdCache() {
        FreeAdsManager.getInstance().refresh()
        showSnackBar("clear all ad cache success")
    }

    /**
     * Looks up the position's ad config and builds an AdOperationItem for the level with that
     * level's ad unit id, then passes it to onAdShown. If no config exists for the position, or it
     * has no id for the level, nothing is created and a failure message is shown.
     */
    private fun createDemoAd(level: AdWaterfallLevel) {
        val adConfig = FreeAdsManager.getInstance().getAdsConfig().getPositions().findAdDataItem(adPosition)
        if (adConfig != null && adConfig.hasAdIdForLevel(level)) {
            val adId = adConfig.getAdUnitId(level)
            FreeAdsManager.getInstance().onAdShown(AdOperationItem.create(adPosition, adConfig, level, adId))
            showSnackBar("create demo ad success")
        } else {
            showSnackBar("failed to create: no adId")
        }
    }

    /**
     * The spinner shows each position's key as its label.
     */
    private fun getPositionName(adPosition: AdPosition): String {
        return adPosition.key
    }

    /**
     * One cached ad at the found level counts 1, none counts 0.
     */
    private fun Pair<Int, AdOperationItem?>.count() = if (second != null) 1 else 0

}
