/*
 * Shared state lives in two maps under one lock: the cache of loaded ads per position, and the
 * waterfall runs in progress, so concurrent loads of one position share one run and its result. A
 * load goes from observeAdLoad to fetch, which builds the levels and starts waterfall; a level's
 * loaded ad enters the cache through onAdShown before the waterfall takes it as its answer. A show
 * takes the ad out of the cache, shows it on the current activity and loads the position again
 * when the ad closes or fails. initialize sets up the SDK and registers for VPN changes.
 */
package ads.manager

import app.ads.DynamicConfigManager
import app.core.ads.AdFetchData
import app.event.AdPositionDataChanged
import app.event.EventMessage
import app.event.EventType
import app.event.VpnStatusChanged
import app.resources.AppDiagnostics
import app.resources.AppLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.gson.Gson
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.ads.enums.AdFormat
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import com.valtavo.logic.core.bean.event.MessageAdShowOrHide
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import com.valtavo.logic.core.manager.ads.FreeAdsManager.ADException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.AsyncSubject
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import sdk.vpn.free.core.bean.ads.AdConfigCodec
import sdk.vpn.free.core.bean.ads.AdDataItem
import sdk.vpn.free.core.bean.ads.AdOperationItem

/**
 * The ad engine behind FreeAdsManager.
 *
 * Each position is loaded through a waterfall: FIRST is requested at once, SECOND and THIRD after
 * their delays (DynamicConfigManager.getAdRequestConfig), or at once when the level above fails.
 * The first level that delivers ends the wait, and the levels not yet requested are dropped; the
 * whole waterfall may take the request timeout. Loaded ads wait in a cache per position and the
 * best level is handed out first. Full-screen shows post MessageAdShowOrHide; a changed position
 * config posts AdPositionDataChanged; every cache change posts ON_AD_FETCH_ENGINE_WATCHING.
 */
open class DefaultAdManager : FreeAdsManager {

    /**
     * One waterfall in progress for a position. result is an AsyncSubject, so every caller that
     * joins, even after the run has ended, gets only the final item and completion, or the error.
     */
    private class RunningFetch(val data: AdDataItem, val levels: List<AdFetchData>) {
        val result: AsyncSubject<AdOperationItem> = AsyncSubject.create()

        /**
         * Written by fetch after subscribing and read by stopRunning, possibly on another thread;
         * null until the waterfall is subscribed.
         */
        @Volatile
        var disposable: Disposable? = null
    }

    /**
     * Guards cache, running and initialized. It is held only around map access and is released
     * before any SDK call or EventBus post.
     */
    private val lock = Any()
    /**
     * Holds loaded ads not yet handed out, with several levels side by side. A list emptied by
     * takes stays in the map, which is why postWatching skips empty lists.
     */
    private val cache = HashMap<AdPosition, MutableList<AdOperationItem>>()
    /**
     * At most one run per position: fetch registers it, finish removes it only while that same run
     * is registered, and stopRunning clears them all.
     */
    private val running = HashMap<AdPosition, RunningFetch>()
    /**
     * Starts at true and replays the latest value to each new observer of observeAdsEnabled.
     */
    private val adsEnabled = BehaviorSubject.createDefault(true)

    /**
     * Replaced as a whole by updateAdsConfig and read without the lock, so a reader sees either
     * the old config or the new one.
     */
    @Volatile
    private var adsConfig: AdConfigCodec = getDefaultAdsConfig()
    private var initialized = false

    // ==================== SDK and preload ====================

    override fun initialize() {
        synchronized(lock) {
            if (initialized) return
            // Set before the SDK work, so a second caller returns at once even while the first is
            // still initialising.
            initialized = true
        }
        MobileAds.initialize(ADFreeBaseApplication.getInstance())
        // Registers onMessageEvent for VPN changes. EventBus throws on a second registration of
        // the same object, which the flag above prevents.
        EventBus.getDefault().register(this)
        log("ad monitor [init]: initialize")
    }

    /** Loads every position the engine caches (all but banners); true when any of them has an ad. */
    override fun loadAds(): Observable<Boolean> {
        // Banners are left out because fetch rejects them; the config is the running-ads view.
        val positions = getAdsConfig(true).getPositions().getItems()
            .filter { !isBanner(it.getAdFormat()) }
            .map { it.getAdPosition() }
        // All positions load at once through flatMap, and each failure becomes false. reduce ORs
        // the results, e.g. false, false, true gives true; with no positions the seed false is
        // emitted. fromToon true lets a position with a cached ad count without a new request.
        return Observable.fromIterable(positions)
            .flatMap { position -> observeAdLoad(position, true).map { true }.onErrorReturnItem(false) }
            .reduce(false) { any, loaded -> any || loaded }
            .toObservable()
    }

    override fun loadAd(position: AdPosition) {
        // Fire and forget: the subscription is not kept and a failure is only logged. A second
        // call made while the position is loading joins the run already going.
        observeAdLoad(position, false).subscribe({ }, { log("ad monitor [fetch]: [failed] adPosition=$position error=${it.message}") })
    }

    /**
     * With [fromToon] a cached ad answers at once; otherwise (or with nothing cached) the
     * position's waterfall runs, joining the one already running.
     */
    override fun observeAdLoad(position: AdPosition, fromToon: Boolean): Observable<Pair<AdDataItem, AdOperationItem>> {
        // Config and cache are read when the stream is subscribed, not when this method is called.
        return Observable.defer {
            val data = getAdsConfig(true).getPositions().findAdDataItem(position)
                ?: return@defer Observable.error<Pair<AdDataItem, AdOperationItem>>(
                    ADException("INNER_ERROR_NO_CONFIG", "no running ad config for $position"))
            // peek leaves the ad in the cache, so a later showAd can still take it.
            val cached = if (fromToon) peek(position) else null
            if (cached != null) {
                Observable.just(data to cached)
            } else {
                fetch(position, data).map { data to it }
            }
        }
    }

    override fun observeAdAvailable(position: AdPosition): Observable<Boolean> {
        return Observable.defer {
            // Emits true at once when an ad is cached; otherwise it emits true after a load, or
            // the load's error, and never false.
            if (isAdReady(position)) Observable.just(true) else observeAdLoad(position, false).map { true }
        }
    }

    private fun fetch(position: AdPosition, data: AdDataItem): Observable<AdOperationItem> {
        if (isBanner(data.getAdFormat())) {
            return Observable.error(ADException("INNER_ERROR_FORMAT", "banner ads are loaded by their view: $position"))
        }
        // Quick join before the levels are built; the check is repeated under the lock below.
        synchronized(lock) { running[position] }?.let { return it.result.hide() }
        val request = DynamicConfigManager.getInstance().getAdRequestConfig(position)
        // Builds one AdFetchData per level that has a unit id, in enum order, each with its
        // configured delay. For example, ids only for FIRST and THIRD give two levels, so a FIRST
        // failure zeroes THIRD's delay.
        val levels = AdWaterfallLevel.values().mapNotNull { level ->
            data.getAdUnitId(level)?.let { adId ->
                AdFetchData(position, data, level, adId).also { it.delay = request.options.delayFor(level) }
            }
        }
        if (levels.isEmpty()) {
            return Observable.error(ADException("INNER_ERROR_NO_AD_ID", "no ad unit id for $position"))
        }
        val run = RunningFetch(data, levels)
        // Two callers may both pass the first check. Whichever registers first wins; the other
        // returns the winner's result and drops its own run unstarted.
        synchronized(lock) {
            running[position]?.let { return it.result.hide() }
            running[position] = run
        }
        log("ad monitor [fetch]: [start] adPosition=$position levels=${levels.map { it.level.key }} timeout=${request.timeout}")
        // finish runs before the result terminates, so a subscriber that reacts to the end by
        // loading again starts a new run instead of joining the finished one.
        run.disposable = waterfall(run, request.timeout)
            .subscribe({ run.result.onNext(it) }, { finish(position, run); run.result.onError(it) }, { finish(position, run); run.result.onComplete() })
        postWatching()
        return run.result.hide()
    }

    private fun finish(position: AdPosition, run: RunningFetch) {
        synchronized(lock) {
            // Removes the entry only while it is still this run, so a newer run registered for the
            // position stays.
            if (running[position] === run) running.remove(position)
        }
        postWatching()
    }

    private fun waterfall(run: RunningFetch, timeoutSeconds: Long): Observable<AdOperationItem> {
        val position = run.levels.first().adPosition
        return Observable.create<AdOperationItem> { emitter ->
            val levelSubscriptions = CompositeDisposable()
            // ended and lastError are touched only inside synchronized(run), which serialises
            // level results with each other and with the cancellable.
            var ended = 0
            var lastError: Throwable? = null
            val onLevelEnded = { error: Throwable? ->
                ended++
                if (error != null) lastError = error
                if (ended == run.levels.size) {
                    // Fails once every level has ended without delivering, using the last error
                    // seen. For example, FIRST fails with E1, SECOND with E2 and THIRD's stream
                    // errors (counted as null), giving E2; if no level carried an error,
                    // INNER_ERROR_UNKNOWN.
                    emitter.tryOnError(lastError ?: ADException("INNER_ERROR_UNKNOWN", "all levels stopped: $position"))
                }
            }
            run.levels.forEachIndexed { index, level ->
                levelSubscriptions.add(Observable.create<Any> { levelEmitter ->
                    level.emitter = levelEmitter
                    // The level's emitter is stored on its AdFetchData first, so whatever later
                    // arrives through it for that level reaches the subscriber below.
                    WaterfallCallback(level, this).tryUpdateWaterfallDelayInSeconds(level.delay)
                }.subscribe({ result ->
                    synchronized(run) {
                        // An AdOperationItem is a delivered ad; a Pair is a level failure whose
                        // second element is its error.
                        if (result is AdOperationItem) {
                            // A level delivered: completing runs the cancellable below, so the
                            // levels still waiting are not requested.
                            emitter.onNext(result)
                            emitter.onComplete()
                        } else if (result is Pair<*, *>) {
                            // The level below waits no longer once this one has failed.
                            run.levels.getOrNull(index + 1)?.let { WaterfallCallback(it, this).tryUpdateWaterfallDelayInSeconds(0L) }
                            // A second element that is not a Throwable counts as a failure without
                            // an error.
                            onLevelEnded(result.second as? Throwable)
                        }
                    }
                }, { synchronized(run) { onLevelEnded(null) } }))
            }
            // Runs when the waterfall completes, fails, times out or is disposed. Every level is
            // terminated under the run lock, so termination does not interleave with a level
            // result being handled.
            emitter.setCancellable {
                synchronized(run) {
                    run.levels.forEach { WaterfallCallback(it, this).tryTerminalWaterfall() }
                }
                levelSubscriptions.dispose()
            }
        }.timeout(timeoutSeconds, TimeUnit.SECONDS, Observable.defer {
            AdAnalytics.trackRequestBroken(position, run.data)
            Observable.error<AdOperationItem>(ADException("INNER_ERROR_TIMEOUT", "no ad within ${timeoutSeconds}s: $position"))
        })
    }

    /**
     * One level's request (WaterfallCallback starts it): the loaded ad joins the cache even when
     * the waterfall has already ended, and the item is emitted.
     */
    fun fetchAdObservable(adFetchData: AdFetchData): Observable<Any> {
        // A stored delay above 0 for this level's name postpones its request by that many seconds;
        // the default 0 requests at once.
        val testDelay = ADFreeBaseApplication.getPreferences()
            .getLong("KEY_AD_LOAD_TEST_WATERFALL_DELAY_LEVEL_${adFetchData.level.name}", 0L)
        // Deferred so that the sent event and load trace belong to each subscription rather than
        // to this call.
        val load = Observable.defer {
            AdAnalytics.trackFetchSent(adFetchData)
            val trace = AdAnalytics.startLoadTrace(adFetchData)
            requestAd(adFetchData)
                .take(1)
                .map<Any> { ad ->
                    val item = AdOperationItem.create(adFetchData.adPosition, adFetchData.positionData, adFetchData.level, adFetchData.adId)
                        .setAd(ad)
                    // The paid-event listener is set before the ad is cached, so revenue from any
                    // later show is tracked.
                    trackPaidEvents(item)
                    AdAnalytics.trackFetchSuccess(adFetchData, null)
                    AdAnalytics.stopLoadTrace(null, trace)
                    onAdShown(item)
                    item
                }
                .doOnError { error ->
                    val adError = error as? ADException ?: ADException("INNER_ERROR_UNKNOWN", error.toString())
                    AdAnalytics.trackFetchFailed(adFetchData, adError)
                    AdAnalytics.stopLoadTrace(adError, trace)
                    log("ad monitor [fetch]: [level failed] adFetchData=$adFetchData error=${error.message}")
                }
        }
        return if (testDelay > 0) load.delaySubscription(testDelay, TimeUnit.SECONDS) else load
    }

    /** Asks the SDK for one ad of the level's unit; emits the SDK's ad object. */
    protected open fun requestAd(adFetchData: AdFetchData): Observable<Any> {
        // Each format answers through its SDK callback with one ad and completion, and the load
        // calls are issued on the main thread. A load failure arrives as an ADException via
        // toLoadADException, and tryOnError drops a failure that arrives after the subscriber is
        // gone.
        return Observable.create<Any> { emitter ->
            val context = ADFreeBaseApplication.getInstance()
            val request = AdRequest.Builder().build()
            val adId = adFetchData.adId
            val onFailed = { error: LoadAdError -> emitter.tryOnError(error.toLoadADException()) }
            when (adFetchData.positionData.getAdFormat()) {
                AdFormat.APP_OPEN_AD -> AppOpenAd.load(context, adId, request, object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        emitter.onNext(ad)
                        emitter.onComplete()
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        onFailed(error)
                    }
                })
                AdFormat.INTERSTITIAL_AD -> InterstitialAd.load(context, adId, request, object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        emitter.onNext(ad)
                        emitter.onComplete()
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        onFailed(error)
                    }
                })
                AdFormat.REWARDED_AD -> RewardedAd.load(context, adId, request, object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedAd) {
                        emitter.onNext(ad)
                        emitter.onComplete()
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        onFailed(error)
                    }
                })
                AdFormat.NATIVE_STYLE_AD -> AdLoader.Builder(context, adId)
                    .forNativeAd { ad ->
                        emitter.onNext(ad)
                        emitter.onComplete()
                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(error: LoadAdError) {
                            onFailed(error)
                        }
                    })
                    .build()
                    .loadAd(request)
                else -> emitter.tryOnError(ADException("INNER_ERROR_FORMAT", "no engine load for ${adFetchData.positionData.getAdFormat()}"))
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    private fun trackPaidEvents(item: AdOperationItem) {
        when (val ad = item.getAd()) {
            is AppOpenAd -> ad.setOnPaidEventListener { AdAnalytics.trackAdValue(item, it) }
            is InterstitialAd -> ad.setOnPaidEventListener { AdAnalytics.trackAdValue(item, it) }
            is RewardedAd -> ad.setOnPaidEventListener { AdAnalytics.trackAdValue(item, it) }
        }
    }

    // ==================== show ====================

    /**
     * Shows the best cached ad: (START_SHOW, true) when it is on screen, (FINISH_SHOW, true) when
     * closed; a rewarded ad reports (REWARD_EARNED, true) in between. With [fromToon] an empty
     * cache is loaded first; without it, or when nothing loads, the stream fails.
     */
    override fun showAd(position: AdPosition, fromToon: Boolean): Observable<Pair<AdShowStep, Boolean>> {
        // takeAd removes the ad from the cache before it is shown, so one ad is shown at most once
        // and is not put back on failure.
        return Observable.defer {
            val cached = takeAd(position)
            when {
                cached != null -> showItem(cached)
                // observeAdLoad with false forces a request. The loaded ad reached the cache
                // through onAdShown, so takeAd finds it unless another caller took it first.
                fromToon -> observeAdLoad(position, false).flatMap {
                    takeAd(position)?.let { item -> showItem(item) } ?: Observable.error(noCachedAd(position))
                }
                else -> Observable.error(noCachedAd(position))
            }
        }
    }

    override fun showRewardedAd(position: AdPosition): Observable<Pair<AdShowStep, Boolean>> = showAd(position, true)

    private fun noCachedAd(position: AdPosition) = ADException("INNER_ERROR_NO_CACHE", "no ad ready for $position")

    private fun showItem(item: AdOperationItem): Observable<Pair<AdShowStep, Boolean>> {
        return Observable.create<Pair<AdShowStep, Boolean>> { emitter ->
            val activity = ADFreeBaseApplication.getInstance().currentActivityRef.get()
            // A missing or finishing activity fails the show; the ad is already out of the cache
            // and is not put back.
            if (activity == null || activity.isFinishing) {
                emitter.tryOnError(ADException("INNER_ERROR_NO_ACTIVITY", "no activity to show ${item.getAdPosition()}"))
                return@create
            }
            log("ad monitor [show]: [start] item=$item")
            // Records whether SHOW was posted, so that a HIDE after a failure is posted only to
            // match an earlier SHOW.
            var shown = false
            val callback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    shown = true
                    postShowOrHide(item, MessageAdShowOrHide.AdShowType.SHOW)
                    AdAnalytics.trackShowSuccess(item, null)
                    emitter.onNext(AdShowStep.START_SHOW to true)
                }

                override fun onAdDismissedFullScreenContent() {
                    postShowOrHide(item, MessageAdShowOrHide.AdShowType.HIDE)
                    emitter.onNext(AdShowStep.FINISH_SHOW to true)
                    emitter.onComplete()
                    // The position loads again once its ad closes, so the next show finds a fresh
                    // ad.
                    loadAd(item.getAdPosition())
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    val adError = error.toADException()
                    AdAnalytics.trackShowFailed(item, adError)
                    if (shown) postShowOrHide(item, MessageAdShowOrHide.AdShowType.HIDE)
                    emitter.tryOnError(adError)
                    loadAd(item.getAdPosition())
                }
            }
            when (val ad = item.getAd()) {
                is AppOpenAd -> {
                    ad.setFullScreenContentCallback(callback)
                    ad.show(activity)
                }
                is InterstitialAd -> {
                    ad.setFullScreenContentCallback(callback)
                    ad.show(activity)
                }
                is RewardedAd -> {
                    ad.setFullScreenContentCallback(callback)
                    ad.show(activity) { emitter.onNext(AdShowStep.REWARD_EARNED to true) }
                }
                else -> emitter.tryOnError(ADException("INNER_ERROR_FORMAT", "not a full-screen ad: $item"))
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    private fun postShowOrHide(item: AdOperationItem, type: MessageAdShowOrHide.AdShowType) {
        EventBus.getDefault().post(MessageAdShowOrHide(MessageAdShowOrHide.AdShowData(item.getAdId()), type))
    }

    // ==================== cache ====================

    override fun isAdReady(position: AdPosition): Boolean = peek(position) != null

    /** A loaded ad (or one the ad test page makes) joins its position's cache. */
    override fun onAdShown(ad: AdOperationItem) {
        synchronized(lock) {
            cache.getOrPut(ad.getAdPosition()) { ArrayList() }.add(ad)
        }
        log("ad monitor [cache]: [add] item=$ad")
        postWatching()
    }

    private fun peek(position: AdPosition): AdOperationItem? = synchronized(lock) {
        // The best ad is the one with the smallest level value, e.g. items with level values 2 and
        // 0 give the 0 one; the item stays in the cache.
        cache[position]?.minByOrNull { it.getLevel().value }
    }

    /**
     * With no level, takes the best ad as peek picks it; with a level, takes the first item at
     * exactly that level. The item is removed, and a watch state is posted only when one was
     * found.
     */
    private fun takeAd(position: AdPosition, level: AdWaterfallLevel? = null): AdOperationItem? {
        val item = synchronized(lock) {
            val items = cache[position] ?: return null
            val found = if (level == null) items.minByOrNull { it.getLevel().value } else items.firstOrNull { it.getLevel() == level }
            found?.also { items.remove(it) }
        }
        if (item != null) postWatching()
        return item
    }

    override fun getAd(position: AdPosition): AdOperationItem? = takeAd(position)

    override fun getAdAtLevel(position: AdPosition, level: AdWaterfallLevel): AdOperationItem? = takeAd(position, level)

    override fun getAdWithLevel(position: AdPosition): Pair<Int, AdOperationItem?> {
        val item = peek(position)
        // Works like peek: nothing is removed, and an empty cache gives -1 with null.
        return Pair(item?.getLevel()?.value ?: -1, item)
    }

    override fun findAdAtLevel(position: AdPosition, level: AdWaterfallLevel): Pair<Int, AdOperationItem?> {
        val item = synchronized(lock) { cache[position]?.firstOrNull { it.getLevel() == level } }
        // The level's value is returned even when no item sits at that level, so callers must
        // check the item.
        return Pair(level.value, item)
    }

    /** The level's cached ad is dropped (it failed or the ad test page clears it). */
    override fun recordAdFailure(position: AdPosition, level: AdWaterfallLevel) {
        synchronized(lock) { cache[position]?.removeAll { it.getLevel() == level } }
        log("ad monitor [cache]: [failure] adPosition=$position level=${level.key}")
        postWatching()
    }

    override fun clearAds() {
        synchronized(lock) { cache.clear() }
        postWatching()
    }

    override fun clearAds(position: AdPosition) {
        // A fetch already running for the position is not stopped; its ad still enters the cache
        // when it loads.
        synchronized(lock) { cache.remove(position) }
        postWatching()
    }

    override fun setAdsEnabled(enabled: Boolean) {
        adsEnabled.onNext(enabled)
    }

    override fun observeAdsEnabled(): Observable<Boolean> = adsEnabled.hide()

    // ==================== config ====================

    override fun getAdsConfig(excludeNonRunningAds: Boolean): AdConfigCodec =
        if (excludeNonRunningAds) adsConfig.withRunningAdsOnly() else adsConfig

    /** The built-in config (the encrypted remote config URLs are not read). */
    final override fun getDefaultAdsConfig(): AdConfigCodec {
        // Every position gets its format from defaultFormatOf and the same sample unit id at each
        // level; the map is serialised to JSON and decoded through AdConfigCodec, with a request
        // timeout of 8. It is final because adsConfig's initialiser calls it during construction;
        // !! throws if decoding yields null.
        val items = AdPosition.values().map { position ->
            val format = defaultFormatOf(position)
            val adId = SAMPLE_AD_UNITS.getValue(format)
            AdDataItem(position, format, "admob", AdWaterfallLevel.values().associate { it.key to adId })
        }
        val json = Gson().toJson(mapOf(
            "positions" to mapOf("items" to items),
            "config" to mapOf("request_config" to mapOf("timeout" to 8)),
        ))
        return AdConfigCodec.decode(json)!!
    }

    /** A position whose settings changed loses its cached ads and is announced. */
    override fun updateAdsConfig(config: AdConfigCodec) {
        val old = adsConfig
        adsConfig = config
        AdPosition.values().forEach { position ->
            val newData = config.getPositions().findAdDataItem(position)
            val oldData = old.getPositions().findAdDataItem(position)
            // A position dropped from the new config counts as changed when it had data before;
            // otherwise isChangedFrom compares against the old data, which may be null.
            val changed = if (newData == null) oldData != null else newData.isChangedFrom(oldData)
            if (changed) {
                // Ads loaded under the old settings are dropped, and the change is posted with the
                // new data, null for a removed position; fetches already running go on.
                clearAds(position)
                EventBus.getDefault().post(AdPositionDataChanged(position, newData, null))
            }
        }
    }

    /** The config is read again from its source and the cache emptied. */
    override fun refresh() {
        // Empties every position afterwards, including those whose settings did not change.
        updateAdsConfig(getDefaultAdsConfig())
        clearAds()
    }

    /** The given config becomes the engine's config. */
    override fun addListener(listener: AdConfigCodec) {
        updateAdsConfig(listener)
    }

    /** The ad unit the position's waterfall is requesting now, else its first level's. */
    override fun getAdUnitId(position: AdPosition): String? {
        // The last level whose waterfall has started wins, e.g. after FIRST failed and SECOND
        // started, SECOND's unit id. With no run or no started level, it returns the FIRST level's
        // id from the unfiltered config.
        val requesting = synchronized(lock) { running[position] }?.levels?.lastOrNull { it.isWaterfallStarted }
        return requesting?.adId ?: adsConfig.getPositions().findAdDataItem(position)?.getAdUnitId(AdWaterfallLevel.FIRST)
    }

    // ==================== VPN state ====================

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        // Only a real change into CONNECTED or STOPPED counts; repeats and other states are
        // ignored.
        if (event is VpnStatusChanged && event.state != event.previousState &&
            (event.state == VPNStatus.CONNECTED || event.state == VPNStatus.STOPPED)) {
            checkAdFetchingDataWhileVPNStatusChange(event.state == VPNStatus.CONNECTED)
        }
    }

    /**
     * Requests sent over the old route are dropped with a connection error and sent again;
     * [forceRefresh] also empties the cache and loads every position again.
     */
    override fun checkAdFetchingDataWhileVPNStatusChange(isConnected: Boolean, forceRefresh: Boolean) {
        // Every position that was loading is stopped and tracked as a broken request.
        val interrupted = stopRunning { ADException.createConnectionError() }
        interrupted.forEach { (position, run) -> AdAnalytics.trackRequestBroken(position, run.data) }
        log("ad monitor [fetch]: [vpn changed] isConnected=$isConnected interrupted=${interrupted.keys}")
        if (forceRefresh) {
            clearAds()
            loadAds().subscribe({ }, { })
        } else {
            // Without forceRefresh, only the interrupted positions load again and cached ads stay.
            interrupted.keys.forEach { loadAd(it) }
        }
    }

    override fun release() {
        // Fetches fail with INNER_ERROR_RELEASED first; then the cache is emptied and the
        // analytics counts are reset.
        stopRunning { ADException("INNER_ERROR_RELEASED", "ad manager released") }
        clearAds()
        AdAnalytics.clearCounts()
    }

    private fun stopRunning(error: () -> ADException): Map<AdPosition, RunningFetch> {
        // The map is copied and cleared under the lock. Each run is then disposed (running its
        // waterfall's cancellable) and its result failed outside the lock; the registry is already
        // empty, so these runs need no finish.
        val stopped = synchronized(lock) { HashMap(running).also { running.clear() } }
        stopped.values.forEach {
            it.disposable?.dispose()
            it.result.onError(error())
        }
        postWatching()
        return stopped
    }

    // ==================== helpers ====================

    private fun postWatching() {
        // The snapshot is built under the lock and posted outside it. For example, one position
        // keyed P holding items at levels keyed A and B, with nothing loading, gives cache=[P:[A,
        // B]] fetching=[].
        val state = synchronized(lock) {
            "cache=" + cache.filterValues { it.isNotEmpty() }.map { (p, items) -> "${p.key}:${items.map { it.getLevel().key }}" } +
                " fetching=" + running.keys.map { it.key }
        }
        EventBus.getDefault().post(EventMessage(EventType.ON_AD_FETCH_ENGINE_WATCHING, state))
    }

    private fun log(message: String) {
        AppLog.log(TAG, message)
        AppDiagnostics.record(message)
    }

    companion object {
        private const val TAG = "DefaultAdManager"

        // Google's published sample ad units: they serve test ads only.
        private val SAMPLE_AD_UNITS = mapOf(
            AdFormat.APP_OPEN_AD to "ca-app-pub-3940256099942544/9257395921",
            AdFormat.INTERSTITIAL_AD to "ca-app-pub-3940256099942544/1033173712",
            AdFormat.REWARDED_AD to "ca-app-pub-3940256099942544/5224354917",
            AdFormat.NATIVE_STYLE_AD to "ca-app-pub-3940256099942544/2247696110",
            AdFormat.BANNER_STYLE_AD to "ca-app-pub-3940256099942544/6300978111",
        )

        private fun defaultFormatOf(position: AdPosition): AdFormat = when (position) {
            // Any position not listed here falls back to an interstitial.
            AdPosition.OPEN_COLD_FIRST, AdPosition.OPEN_COLD_UNLINK, AdPosition.OPEN_COLD_LINKED,
            AdPosition.OPEN_COLD_TIMEOUT, AdPosition.OPEN_HOT_FIRST, AdPosition.OPEN_HOT_UNLINK,
            AdPosition.OPEN_HOT_LINKED -> AdFormat.APP_OPEN_AD
            AdPosition.LINK_EXTEND -> AdFormat.REWARDED_AD
            AdPosition.MAIN_DOWN -> AdFormat.BANNER_STYLE_AD
            AdPosition.MAIN_DOWN_LINKED -> AdFormat.NATIVE_STYLE_AD
            else -> AdFormat.INTERSTITIAL_AD
        }

        private fun isBanner(format: AdFormat?) =
            format == AdFormat.BANNER_STYLE_AD || format == AdFormat.BANNER_ADAPTIVE_STYLE_AD
    }
}
