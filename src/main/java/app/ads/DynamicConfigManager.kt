/*
 * Holds the app's remotely configured settings as a map of ConfigValue entries keyed by
 * FirebaseConfigType keys. The map is seeded from local defaults when the singleton is built, and
 * mergeConfigMap replaces it after a refresh or a Firebase Remote Config fetch. A fetch runs on
 * the RxJava io scheduler through fetchConfigObservable, fetchConfigUpdate, loadRemoteConfig and
 * fetchRemoteConfig; a successful merge posts FirebaseConfigChanged for each changed key, and
 * applyConfigChanges may then choose a line area or stream mode from the new values. User choices
 * (line area, stream mode, country, VPN ad loading) live in app preferences, and each setter posts
 * an EventBus event only when the stored value actually changes.
 */
package app.ads

import app.vpn.client.main.R
import app.ads.vpn.VpnConnectionManager
import account.usecase.LineSelectUseCase
import app.vpn.client.main.model.ads.settings.request.AdRequestConfig
import app.test.validation.AdIdReplacementConfig
import app.test.validation.AdLoadConfig
import app.test.validation.AdReplacementConfig
import app.test.validation.AdTimeoutConfig
import app.test.validation.AdWaterfallConfig
import app.test.validation.ApiIpConfig
import app.test.validation.ApiSniConfig
import app.test.validation.EarningThresholdConfig
import app.test.validation.IntercomConfig
import app.test.validation.LinkTypeConfig
import app.test.validation.NodeCountryConfig
import app.test.validation.VpnDurationConfig
import app.vpn.client.main.model.config.base.ConfigValue
import app.event.AppIntercomSupportChanged
import app.event.EventMessage
import app.event.EventType
import app.event.FirebaseConfigChanged
import app.event.VpnConfigLineChanged
import app.event.VpnConfigStreamModeChanged
import app.event.VpnStatusChanged
import app.perf.PerfReporter
import app.resources.AppDiagnostics
import app.resources.AppLog
import app.resources.DeviceUtils
import com.google.common.base.Strings
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.GsonBuilder
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.firebaseconfig.FirebaseConfigType
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 动态配置管理器
 * 负责从 Firebase Remote Config 获取配置信息并同步到应用
 * 同时管理用户选择的线路区域等设置
 */
class DynamicConfigManager private constructor() {

    companion object {
        /**
         * Volatile makes a fully written instance visible to the unlocked first read in
         * getInstance.
         */
        @Volatile
        private var sInstance: DynamicConfigManager? = null

        /**
         * 获取单例实例
         */
        @JvmStatic
        fun getInstance(): DynamicConfigManager {
            // The instance is created and initInstance runs under the class lock, so the
            // EventBus registration and the default config load happen once even when several
            // threads ask at the same moment. It is published only once initInstance is done.
            return sInstance ?: run {
                synchronized(DynamicConfigManager::class.java) {
                    if (sInstance == null) {
                        sInstance = DynamicConfigManager().apply { initInstance() }
                    }
                    sInstance!!
                }
            }
        }
    }

    /**
     * Replaced as a whole and never changed in place, so readers always see one complete map; the
     * typed getters below cast its entries.
     */
    private var configMap: Map<String, ConfigValue> = mapOf()
    /**
     * Set only by selectLineArea and starting null in each instance, whatever
     * user_select_line_area holds; while it stays null, applyConfigChanges and checkAreaAvailable
     * may pick an area automatically.
     */
    private var selectedLine: String? = null
    /**
     * Set on the first successful load; onMessageEvent uses it to skip fetching again after the
     * VPN disconnects.
     */
    private var remoteConfigLoaded = false

    /**
     * 初始化实例：注册事件总线并载入默认配置
     */
    private fun initInstance() {
        // Registration routes EventMessage posts, including this class's own FirebaseConfigChanged
        // posts, to onMessageEvent.
        EventBus.getDefault().register(this)
        // Defaults are assigned directly rather than through mergeConfigMap, so startup posts no
        // change events and runs no applyConfigChanges.
        configMap = FirebaseConfigType.getAllConfigs()
    }

    /**
     * 刷新 Firebase 配置
     */
    fun refreshFirebaseConfig() {
        // With isUpdate true, every key whose JSON differs from the current map posts
        // FirebaseConfigChanged, and applyConfigChanges compares against the map that was
        // replaced.
        mergeConfigMap(FirebaseConfigType.getAllConfigs(), true)
    }

    /**
     * 选择线路区域
     * @param area 线路区域
     */
    fun selectLineArea(area: String, isAuto: Boolean) {
        // Both codes are read back through getSelectedLineArea, so a missing value counts as "00";
        // selecting "00" with nothing stored, or the stored area again, posts no event.
        val prevCode = getSelectedLineArea()
        ADFreeBaseApplication.getPreferences().encode("user_select_line_area", area)
        // Set even when the area is unchanged, which stops any later remote-driven automatic
        // selection in this instance.
        this.selectedLine = area
        val newCode = getSelectedLineArea()
        if (prevCode != newCode) {
            EventBus.getDefault().post(VpnConfigLineChanged(newCode, isAuto))
        }
    }

    /**
     * 设置全局流模式
     * @param enabled 是否启用
     */
    fun setGlobalStreamMode(enabled: Boolean, isAuto: Boolean) {
        val prevFlag = isGlobalStreamMode
        // The key is written even when the flag does not flip; once it exists, applyConfigChanges
        // no longer applies the remote mode.
        ADFreeBaseApplication.getPreferences().encode("user_select_global_stream_mode", enabled)
        val currentFlag = isGlobalStreamMode
        // Only a real flip posts; enabling false with nothing stored reads false before and after,
        // so no event.
        if (prevFlag != currentFlag) {
            EventBus.getDefault().post(VpnConfigStreamModeChanged(currentFlag, isAuto))
        }
    }

    /**
     * 设置是否使用 VPN 加载广告
     */
    fun setUsingVpnLoadAd(enabled: Boolean) {
        // The current value includes the resource default, so writing that same value touches
        // neither preferences nor the bus.
        if (isUsingVpnLoadAd() != enabled) {
            ADFreeBaseApplication.getPreferences().encode("KEY_USING_VPN_LOAD_AD", enabled)
            EventBus.getDefault().post(EventMessage(EventType.ON_USING_VPN_LOAD_AD_CHANGED, ""))
        }
    }

    /**
     * 设置当前国家
     */
    fun setCurrentCountry(country: String) {
        val prevCountry = getCurrentCountry()
        // Stored uppercase with the default locale, so "us" is saved and posted as "US"; a null
        // read-back is posted as an empty string.
        val upperCountry = country.uppercase(Locale.getDefault())
        ADFreeBaseApplication.getPreferences().encode("user_current_country", upperCountry)
        val currentCountry = getCurrentCountry()
        if (prevCountry != currentCountry) {
            EventBus.getDefault().post(EventMessage(EventType.ON_APP_USER_COUNTRY_CHANGED, currentCountry ?: ""))
        }
    }

    /**
     * 获取配置更新 Observable
     */
    fun fetchConfigObservable(): Observable<Boolean> {
        // Cold Observable: each subscription starts a new fetch and emits one true then completes,
        // or errors; the log calls are side effects only.
        return Observable.create<Boolean> { emitter ->
            fetchConfigUpdate(emitter)
        }.subscribeOn(Schedulers.io())
            .doOnNext {
                AppLog.d("AppDynamicConfigManager", "firebase remoteConfig update success")
                AppDiagnostics.log("firebase remoteConfig update success")
            }
            .doOnError { error ->
                AppLog.e("AppDynamicConfigManager", "firebase remoteConfig update failed", error)
                AppDiagnostics.log("firebase remoteConfig update failed", error)
            }
    }

    private fun fetchConfigUpdate(emitter: ObservableEmitter<Boolean>) {
        // The merge runs before onNext, so a subscriber to fetchConfigObservable already sees the
        // new configMap when true arrives.
        loadRemoteConfig().subscribe(
            { result ->
                mergeConfigMap(result, true)
                emitter.onNext(true)
                emitter.onComplete()
            },
            { error ->
                emitter.onError(error)
                emitter.onComplete()
            }
        )
    }

    /**
     * 从 Firebase Remote Config 加载配置，并用性能 Trace 记录加载结果
     */
    fun loadRemoteConfig(): Observable<Map<String, ConfigValue>> {
        // One variable per returned Observable; each subscription replaces it with a newly started
        // trace, which the success or error callback then annotates and reports.
        var remoteConfigTrace: Trace? = null
        return Observable.create<Map<String, ConfigValue>> { emitter ->
            fetchRemoteConfig(emitter)
        }.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSubscribe {
                // Started at subscription, before the fetch begins, so the reported trace covers
                // the whole load.
                remoteConfigTrace = Firebase.performance.newTrace("Remote-Config").apply { start() }
            }
            .doOnNext { configs ->
                remoteConfigLoaded = true
                val message = "firebase remoteConfig load success: " +
                    GsonBuilder().apply { disableHtmlEscaping() }.create().toJson(configs)
                AppLog.d("AppDynamicConfigManager", message)
                AppDiagnostics.log(message)
                val trace = remoteConfigTrace
                if (trace != null) {
                    // Attributes record the connection type, the outcome, the user country and the
                    // VPN node country, both uppercased.
                    trace.putAttribute("Connection", VpnConnectionManager.instance.currentConnection.connectionType.label)
                    trace.putAttribute("Result", "SUCCESS")
                    // A missing stored country is reported as "-" rather than omitted.
                    val userCountry = getCurrentCountry("-")
                    if (userCountry != null) {
                        trace.putAttribute("UserCountry", userCountry.uppercase(Locale.getDefault()))
                    }
                    val nodeCountry = VpnConnectionManager.instance.nodeCountry
                    trace.putAttribute("NodeCountry", nodeCountry.uppercase(Locale.getDefault()))
                    PerfReporter.report(trace)
                }
            }
            .doOnError { error ->
                AppLog.e("AppDynamicConfigManager", "firebase remoteConfig load failed", error)
                AppDiagnostics.log("firebase remoteConfig load failed", error)
                // The failure path records the same attributes as success but with Result
                // INNER_ERROR_GET_FAILED.
                val userCountry = getCurrentCountry("-")
                val nodeCountry = VpnConnectionManager.instance.nodeCountry
                val trace = remoteConfigTrace
                if (trace != null) {
                    trace.putAttribute("Connection", VpnConnectionManager.instance.currentConnection.connectionType.label)
                    trace.putAttribute("Result", "INNER_ERROR_GET_FAILED")
                    if (userCountry != null) {
                        trace.putAttribute("UserCountry", userCountry.uppercase(Locale.getDefault()))
                    }
                    trace.putAttribute("NodeCountry", nodeCountry.uppercase(Locale.getDefault()))
                    PerfReporter.report(trace)
                }
            }
    }

    private fun fetchRemoteConfig(emitter: ObservableEmitter<Map<String, ConfigValue>>) {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
            .apply {
                // 1800 seconds is 30 minutes; within that interval Firebase may answer
                // fetchAndActivate from its cached values.
                setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(1800L)
                    .build())
                // Keys absent on the server fall back to the values in this XML resource.
                setDefaultsAsync(R.xml.firebase_remote_config)
            }

        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // parseFrom turns the activated remote values into the typed map that
                    // mergeConfigMap consumes.
                    val configs = FirebaseConfigType.parseFrom(remoteConfig)
                    emitter.onNext(configs)
                    emitter.onComplete()
                } else if (task.exception is Throwable) {
                    // A present task exception is forwarded; otherwise the next branch reports a
                    // generic error.
                    emitter.onError(task.exception ?: Exception("null exception"))
                    emitter.onComplete()
                } else {
                    emitter.onError(Exception("unknown error"))
                    emitter.onComplete()
                }
            }
    }

    private fun mergeConfigMap(newConfig: Map<String, ConfigValue>, isUpdate: Boolean) {
        val oldConfig = this.configMap
        // The preference defaults to true; when false the map becomes empty, every typed getter
        // returns null so callers use their fallbacks, and no change event is posted.
        val effectiveConfig = if (ADFreeBaseApplication.getPreferences().decodeBool("KEY_IS_SUPPORT_FIREBASE_REMOTE_CONFIG", true)) {
            newConfig
        } else {
            mapOf<String, ConfigValue>()
        }
        this.configMap = effectiveConfig

        if (isUpdate) {
            // Values are compared by their JSON form; a key first appearing serialises its old
            // value as "null" and posts, while a key that disappears never posts.
            FirebaseConfigType.values().forEach { configType ->
                val oldValue = oldConfig[configType.key]
                val newValue = this.configMap[configType.key]
                if (newValue != null) {
                    val oldJson = GsonBuilder().apply { disableHtmlEscaping() }.create().toJson(oldValue)
                    val newJson = GsonBuilder().apply { disableHtmlEscaping() }.create().toJson(newValue)
                    if (oldJson != newJson) {
                        EventBus.getDefault().post(FirebaseConfigChanged(configType, newValue))
                    }
                }
            }
        }

        // Runs whether or not isUpdate is set, always comparing against the map that was just
        // replaced.
        applyConfigChanges(oldConfig)
        val adLoadConfig = getAdLoadConfig()
        if (adLoadConfig != null) {
            // Pushes the remote flag into preferences through setUsingVpnLoadAd, which posts only
            // on change; without an AdLoadConfig the stored value stays.
            setUsingVpnLoadAd(adLoadConfig.usingVpnLoadAd())
        }
    }

    private fun applyConfigChanges(oldConfig: Map<String, ConfigValue>?) {
        // These casts assume each key holds its matching config class; any other type throws
        // ClassCastException.
        val currentOldCountry = oldConfig?.get(FirebaseConfigType.CONNECT_NODE_COUNTRY.key)?.let {
            (it as NodeCountryConfig).location()
        }

        val currentNewCountry = configMap[FirebaseConfigType.CONNECT_NODE_COUNTRY.key]?.let {
            (it as NodeCountryConfig).location()
        }

        val previousGlobalStreamMode = oldConfig?.get(FirebaseConfigType.CONNECT_LINK_TYPE.key)?.let {
            (it as LinkTypeConfig).mode()
        }

        val globalStreamMode = configMap[FirebaseConfigType.CONNECT_LINK_TYPE.key]?.let {
            (it as LinkTypeConfig).mode()
        }

        // A concrete remote country starts an asynchronous line lookup and checkAreaAvailable
        // decides; "auto" is matched case-sensitively, so "AUTO" takes this branch too.
        if (!Strings.isNullOrEmpty(currentNewCountry) &&
            currentNewCountry != "00" &&
            !currentNewCountry.equals("auto", ignoreCase = false)) {
            // Lookup errors are swallowed, so a failed request selects nothing.
            ServiceLocator.getInstance().lineSelectUseCase
                .selectLine(LineSelectUseCase.SelectRequest(false))
                .subscribe(
                    { response ->
                        checkAreaAvailable(currentNewCountry, currentOldCountry, response)
                    },
                    { }
                )
        } else if (currentNewCountry != currentOldCountry &&
            !Strings.isNullOrEmpty(currentNewCountry) &&
            selectedLine == null) {
            // Reached when the remote country is "00" or "auto" and changed while nothing was
            // selected, e.g. old "de", new "auto", which resets the area to "00".
            selectLineArea("00", false)
        }

        if (globalStreamMode != null) {
            // The remote mode is applied only when it differs from the previous remote mode and
            // the user has not stored a mode of their own (user_select_global_stream_mode).
            if (globalStreamMode != previousGlobalStreamMode &&
                !ADFreeBaseApplication.getPreferences().containsKey("user_select_global_stream_mode")) {
                setGlobalStreamMode(globalStreamMode, false)
            }
        }
    }

    private fun checkAreaAvailable(newCountry: String?, oldCountry: String?, response: LineSelectUseCase.SelectResult) {
        if (Strings.isNullOrEmpty(newCountry)) return
        if (newCountry == null) return

        val availableNodes = response.lineResponse
        // The area is checked and stored in lowercase, e.g. remote "DE" checks and selects "de".
        val lowerCountry = newCountry.lowercase(Locale.getDefault())

        // selectedLine is read when the lookup returns, so a selection made while the request was
        // in flight blocks this one.
        if (availableNodes.hasArea(lowerCountry) &&
            newCountry != oldCountry &&
            !Strings.isNullOrEmpty(newCountry) &&
            selectedLine == null) {
            val lowerNewCountry = newCountry.lowercase(Locale.getDefault())
            selectLineArea(lowerNewCountry, false)
        }
    }

    /**
     * 获取广告请求配置
     * @param adPosition 广告位置
     * @return 广告请求配置
     */
    fun getAdRequestConfig(adPosition: AdPosition): AdRequestConfig {
        // Ads-config request settings are the defaults; remote per-position timeout and waterfall
        // options each override independently.
        val defaultTimeout = FreeAdsManager.getInstance().getAdsConfig().config.requestConfig?.timeout
        val defaultOptions = FreeAdsManager.getInstance().getAdsConfig().config.requestConfig?.options
        val timeoutConfig = configMap[FirebaseConfigType.AD_SHOW_TIMEOUT.key] as AdTimeoutConfig?
        val waterfallConfig = configMap[FirebaseConfigType.AD_WATERFALL_TIMEOUT.key] as AdWaterfallConfig?

        var timeout = defaultTimeout
        var options = defaultOptions

        // E.g. a remote timeout of 5 for this position without waterfall options gives timeout 5
        // with ads-config options; with neither, 8 and default AdRequestOptions.
        timeoutConfig?.getTimeout(adPosition)?.let {
            timeout = it.toLong()
        }

        waterfallConfig?.getConfigFor(adPosition)?.let {
            options = it
        }

        return AdRequestConfig(
            timeout = timeout ?: 8L,
            options = options ?: AdRequestConfig.AdRequestOptions()
        )
    }

    /**
     * 获取所有远程配置
     */
    fun getRemoteConfigs(): Map<String, ConfigValue> {
        // Reads FirebaseConfigType directly rather than configMap, so the disable preference in
        // mergeConfigMap has no effect here.
        return FirebaseConfigType.getAllConfigs()
    }

    /**
     * 获取所有 Firebase 配置值
     */
    fun getFirebaseConfigValues(): Map<String, String> {
        return FirebaseConfigType.getDefaults()
    }

    /**
     * 获取选择的线路区域
     */
    fun getSelectedLineArea(): String {
        // "00" is both the preference default and the null fallback, so callers never get null.
        val area = ADFreeBaseApplication.getPreferences().decodeString("user_select_line_area", "00")
        return area ?: "00"
    }

    /**
     * 获取广告ID替换配置
     */
    fun getAdIdReplacement(): AdIdReplacementConfig? {
        // Each typed getter returns null when the key is absent or remote config is disabled by
        // preference.
        return configMap[FirebaseConfigType.AD_ADID_REPLACEMENT.key] as AdIdReplacementConfig?
    }

    /**
     * 获取广告替换配置
     */
    fun getAdReplacement(): AdReplacementConfig? {
        return configMap[FirebaseConfigType.AD_AD_REPLACEMENT.key] as AdReplacementConfig?
    }

    /**
     * 获取收益门槛配置
     */
    fun getEarningThreshold(): EarningThresholdConfig? {
        return configMap[FirebaseConfigType.AD_EARNING_THRESHOLD.key] as EarningThresholdConfig?
    }

    /**
     * 获取广告加载配置
     */
    fun getAdLoadConfig(): AdLoadConfig? {
        return configMap[FirebaseConfigType.AD_LOAD.key] as AdLoadConfig?
    }

    /**
     * 获取 API IP 配置
     */
    fun getApiIp(): ApiIpConfig? {
        return configMap[FirebaseConfigType.API_IP.key] as ApiIpConfig?
    }

    /**
     * 获取 API SNI 配置
     */
    fun getApiSni(): ApiSniConfig? {
        return configMap[FirebaseConfigType.API_SNI.key] as ApiSniConfig?
    }

    /**
     * 获取全局流模式开关
     */
    val isGlobalStreamMode: Boolean
        get() = ADFreeBaseApplication.getPreferences().decodeBool("user_select_global_stream_mode", false)

    /**
     * 获取当前国家
     */
    fun getCurrentCountry(defaultValue: String? = null): String? {
        // No case change on read; setCurrentCountry stores the value uppercased already.
        return ADFreeBaseApplication.getPreferences().decodeString("user_current_country", defaultValue)
    }


    /**
     * BACKGROUND mode delivers posts from the main thread on a background thread and all others on
     * the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(event: EventMessage) {
        when {
            event.type == EventType.ON_VPN_STATUS_CHANGED -> {
                // The cast assumes every event of this type is a VpnStatusChanged.
                val statusEvent = event as VpnStatusChanged
                // Fetching starts only when the state leaves CONNECTED and no load has succeeded
                // yet.
                if (statusEvent.state != statusEvent.previousState &&
                    statusEvent.previousState == VPNStatus.CONNECTED) {
                    if (!remoteConfigLoaded) {
                        // Result and errors are ignored; the refresh works through mergeConfigMap
                        // side effects.
                        fetchConfigObservable().subscribe(
                            { },
                            { }
                        )
                    }
                }
            }
            // Turns this class's own FirebaseConfigChanged posts for two keys into narrower events
            // that other listeners subscribe to.
            event.type == EventType.ON_FIREBASE_CONFIG_CHANGED -> {
                val configEvent = event as FirebaseConfigChanged
                when {
                    configEvent.firebaseConfigType == FirebaseConfigType.CLIENT_SHOW_INTERCOM ->
                        EventBus.getDefault().post(AppIntercomSupportChanged())
                    configEvent.firebaseConfigType == FirebaseConfigType.CONNECT_VPN_DURATION ->
                        EventBus.getDefault().post(EventMessage(EventType.ON_VPN_CONNECT_DURATION_CONFIG_CHANGED, ""))
                }
            }
        }
    }

    /**
     * 获取VPN最小连接时长
     */
    fun getVpnMinDuration(): Long {
        // Each field falls back separately: remote VpnDurationConfig, then the ads-config
        // fallback, then 900.
        return (configMap[FirebaseConfigType.CONNECT_VPN_DURATION.key] as VpnDurationConfig?)?.minDuration
            ?: (FreeAdsManager.getInstance().getAdsConfig().fallback.fallbackConfig?.minDuration ?: 900L)
    }

    /**
     * 获取VPN最大连接时长
     */
    fun getVpnMaxDuration(): Long {
        // Same chain as the minimum, ending at 7200.
        return (configMap[FirebaseConfigType.CONNECT_VPN_DURATION.key] as VpnDurationConfig?)?.maxDuration
            ?: (FreeAdsManager.getInstance().getAdsConfig().fallback.fallbackConfig?.maxDuration ?: 7200L)
    }

    /**
     * 获取VPN默认连接时长
     */
    fun getVpnDefaultDuration(): Long {
        // Same chain, ending at 3600; the init and step getters below reuse this value.
        return (configMap[FirebaseConfigType.CONNECT_VPN_DURATION.key] as VpnDurationConfig?)?.defaultDuration
            ?: (FreeAdsManager.getInstance().getAdsConfig().fallback.fallbackConfig?.defaultDuration ?: 3600L)
    }

    /** Time a connection starts with (the function test page's "Init"). */
    fun getInitAliveSeconds(): Long = getVpnDefaultDuration()

    /** Time one extension adds (the page's "Step"); no own setting: the default duration, as the extend label shows. */
    fun getVpnStepDuration(): Long = getVpnDefaultDuration()

    /** Below this much time left the extend dialog is offered: the minimum connection time. */
    fun getExtendTipThresholdSeconds(): Long = getVpnMinDuration()

    /** The country whose users get the not-supported tip; no remote key carries one, so none. */
    fun countryNotSupportedForLocalizations(): String? = null

    /**
     * 是否为付费用户
     */
    fun isPremiumUser(): Boolean {
        return ADFreeBaseApplication.getInstance().appConfig.isPremium
    }

    /**
     * 是否需要兼容模式
     */
    fun needsCompatibilityMode(): Boolean {
        // On API 21 or above it is false only for the named manufacturer (ignoring case) on API
        // 23, e.g. that maker on API 24 gives true; below API 21 it is always false.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            !DeviceUtils.getManufacturer().equals("Meizu", ignoreCase = true) ||
                android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.M
        } else {
            false
        }
    }

    /**
     * Constant true, independent of configMap and the Intercom config.
     */
    fun isIntercomAvailable(): Boolean = true

    /**
     * 是否显示 Intercom 支持
     */
    fun shouldShowIntercom(): Boolean {
        // Stored in seconds, hence the times 1000 below; the default 0 skips the time check.
        val firstActiveTime = ADFreeBaseApplication.getPreferences().decodeLong("APP_ACCOUNT_REGISTER_TIMER", 0L)
        // Thresholds are milliseconds: 600000 is 10 minutes for registered accounts, 259200000 is
        // 72 hours otherwise.
        val threshold = if (ADFreeBaseApplication.getInstance().appConfig.isAccountRegistered) {
            600000
        } else {
            259200000
        }

        // E.g. registered, stored 1,000,000 s, now 1,000,700,000 ms: the gap of 700,000 exceeds
        // 600,000, so true without reading the remote config.
        if (firstActiveTime > 0 &&
            System.currentTimeMillis() - firstActiveTime * 1000 > threshold) {
            return true
        }
        // Before the threshold passes, the remote IntercomConfig decides, and a missing one means
        // false.
        val intercomConfig = configMap[FirebaseConfigType.CLIENT_SHOW_INTERCOM.key] as IntercomConfig?
        return intercomConfig?.isShow() ?: false
    }

    /**
     * 是否使用 VPN 加载广告
     */
    fun isUsingVpnLoadAd(): Boolean {
        // The resource boolean applies only until KEY_USING_VPN_LOAD_AD has been written.
        val defaultValue = ADFreeBaseApplication.getInstance().resources.getBoolean(R.bool.using_vpn_load_ad)
        return ADFreeBaseApplication.getPreferences().decodeBool("KEY_USING_VPN_LOAD_AD", defaultValue)
    }
}
