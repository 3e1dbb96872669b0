/*
 * Tracks whether the app is in the foreground by counting started activities, remembers the last
 * resumed activity, and runs a one-time startup through an Rx Observable that every caller can
 * subscribe to. attachBaseContext first records which process this is (main, push or proxy), and
 * those flags steer initSdks and initThirdParty: the main process gets attribution, the event bus,
 * Intercom, config fetching, push tokens, ads and proxy binding, while other processes do much
 * less. The companion's MK store is lateinit and is assigned only inside createInitObservable's
 * body, so getGid, getRid, getPreferences and the attribution listener throw if used before init
 * has started. Event-bus messages about account, country or monitoring changes come back into
 * onMessageEvent, which reloads account data and re-registers the Intercom user.
 */
package com.valtavo.logic.core.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.multidex.MultiDex
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.tencent.mmkv.MMKV
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeoutException
import app.R
import app.data.AppConfig
import app.event.AppEnterBackground
import app.event.EventMessage
import app.event.EventType
import app.ads.DynamicConfigManager
import app.ads.ServiceLocator
import app.vpn.proxy.manager.ProxyServiceManager
import app.ixbevan.IxbeVanManager
import app.ixbevan.AccountRepository
import account.usecase.AccountInfoUseCase
import app.resources.CryptoUtils
import app.resources.DeviceUtils
import app.resources.AppLog
import app.resources.AppDiagnostics
import app.util.DisplayUtils
import app.resources.SignatureUtils
import app.resources.ProcessUtils
import app.resources.KeyUtils
import app.resources.UserUtils
import app.resources.StartupUtils
import app.resources.CommonUtils
import app.resources.report.ReportManager
import app.storage.prefs.PrefsUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses supply the launch intent, the AppConfig that holds keys and feature switches, and the
 * main-process-only setup run by initMainProcess.
 */
abstract class ADFreeBaseApplication : Application() {
    /**
     * Goes up on every start and down on every stop, so it holds the number of started but not yet
     * stopped activities; zero or less means background.
     */
    var activityCount: Int = 0
    /**
     * Set on resume and cleared only when the count reaches zero, so between a pause and the next
     * resume it can still point at the paused activity.
     */
    private var currentActivity: Activity? = null
    /**
     * cachedGid being null means the store has not been read yet; gid holds the value actually
     * returned.
     */
    private var gid: Long = 0
    private var cachedGid: Long? = null
    private var rid: Long = 0
    private var cachedRid: Long? = null
    /**
     * Used only for the delayed post in the non-main branch of initThirdParty.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set once the init body has finished, whether it succeeded or threw; isLineConfigReady
     * reports it.
     */
    var initDone: Boolean = false
        private set
    /**
     * Read and written only while holding the pendingEmitters lock, so exactly one subscriber runs
     * the init work.
     */
    private var initStarted = false
    /**
     * Wall-clock ms taken at construction, attach and create; differences between them give the
     * length of each startup phase.
     */
    val constructTime = System.currentTimeMillis()
    var attachTime = 0L
        private set
    var createTime = 0L
        private set
    /**
     * All three are set by process name in attachBaseContext, before any init runs.
     */
    private var mIsJPUSHProcess: Boolean = false
    private var mIsMainProcess: Boolean = false
    private var mIsProxyProcess: Boolean = false
    /**
     * Holds the emitters of subscribers waiting for init, including the one that started it, so
     * the completion loop answers all of them the same way.
     */
    private val pendingEmitters: MutableList<ObservableEmitter<Boolean>> = Collections.synchronizedList(
        ArrayList<ObservableEmitter<Boolean>>()
    )
    /**
     * Registered in onCreate, so it runs in every process of the app.
     */
    private var lifecycleCallbacks: ActivityLifecycleCallbacks = object : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            AppLog.log(
                TAG,
                ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Guide Listener activity[" + activity + "] onActivityCreated mActivityState=" + activityCount
            )
            handleActivityCreated(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            activityCount++
            AppLog.log(
                TAG,
                ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Guide Listener activity[" + activity + "] onActivityStarted mActivityState=" + activityCount
            )
            // sIsForeground starts as true, so the first start after launch logs nothing here;
            // only a start that follows a background transition does.
            if (!sIsForeground) {
                AppLog.log(
                    TAG,
                    ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> foreground"
                )
                AppDiagnostics.log(
                    ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> foreground"
                )
                sIsForeground = true
            }
        }

        override fun onActivityResumed(activity: Activity) {
            AppLog.log(
                TAG,
                ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Guide Listener activity[" + activity + "] onActivityResumed mActivityState=" + activityCount
            )
            // Resume, not start, decides the current activity, so it tracks the activity the user
            // is actually looking at.
            setCurrentActivity(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
            AppLog.log(
                TAG,
                ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Guide Listener activity[" + activity + "] onActivitySaveInstanceState mActivityState=" + activityCount
            )
        }

        override fun onActivityPaused(activity: Activity) {
            AppLog.log(
                TAG,
                ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Guide Listener activity[" + activity + "] onActivityPaused mActivityState=" + activityCount
            )
        }

        override fun onActivityStopped(activity: Activity) {
            // Decremented on stop, not on pause, so switching between two activities of the app
            // never lets the count touch zero.
            activityCount--
            AppLog.log(
                TAG,
                ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Guide Listener activity[" + activity + "] onActivityStopped mActivityState=" + activityCount
            )
            // Example: A starts (1), B starts (2), A stops (1), B stops (0), and only that last
            // stop posts AppEnterBackground. Using <= 0 also covers a count that drifted below
            // zero.
            if (activityCount <= 0) {
                sIsForeground = false
                setCurrentActivity(null)
                AppLog.log(
                    TAG,
                    ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> background"
                )
                AppDiagnostics.log(
                    ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> background"
                )
                EventBus.getDefault().post(AppEnterBackground())
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            AppLog.log(
                TAG,
                ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Guide Listener activity[" + activity + "] onActivityDestroyed mActivityState=" + activityCount
            )
        }
    }

    /**
     * With BACKGROUND mode, EventBus calls this off the main thread when the post came from the
     * main thread. The object is registered only in the main process in initThirdParty, so only
     * that process receives these events.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(messageEvent: EventMessage) {
        when (messageEvent.type) {
            // The ids are reloaded first, so the Intercom user and AccountRepository both receive
            // the new gid and rid.
            EventType.ON_ACCOUNT_GID_RID_CHANGED -> {
                loadAccountInfo()
                refreshIntercomUser()
                AccountRepository.getInstance().setAccount(getGid().toString(), getRid().toString())
            }
            EventType.ON_APP_USER_COUNTRY_CHANGED -> {
                refreshIntercomUser()
            }
            EventType.ON_ACCOUNT_CHANGED -> {
                refreshIntercomUser()
            }
            EventType.ON_API_MONITOR_INFO_RESULT_NULL -> {
                // Subscribed on the main thread because the dialog has to be built and shown on
                // the UI thread.
                Observable.create<Boolean> { emitter ->
                    if (appConfig.isApiMonitorEnabled) {
                        // Null when the app is in the background, because currentActivity is
                        // cleared there.
                        val baseActivity = currentActivityRef.get()
                        if (baseActivity != null && baseActivity is BaseSwipeBackActivity) {
                            // The dialog appears only on a visible BaseSwipeBackActivity page; in
                            // every other case the event is dropped silently.
                            if (baseActivity.isPageVisible()) {
                                val alertDialog = AlertDialog.Builder(
                                    baseActivity,
                                    R.style.DialogStyle
                                )
                                alertDialog.setCancelable(false)
                                alertDialog.setTitle("Api Monitor Info Result Is Null")
                                alertDialog.setMessage("Api Monitor Info Result Is Null, Upload Log Now: " + messageEvent.data)
                                // The button only dismisses the dialog.
                                alertDialog.setPositiveButton(
                                    "Upload Log"
                                ) { dialog, which ->
                                    dialog?.dismiss()
                                }
                                val dialog = alertDialog.create()
                                // The activity is given the dialog as well as showing it.
                                baseActivity.addDialog(dialog)
                                dialog.show()
                                DisplayUtils.applyDialogStyle(baseActivity, dialog)
                            }
                        }
                    }
                    // True is emitted whether or not a dialog was shown; the subscriber ignores
                    // the value.
                    emitter.onNext(true)
                    emitter.onComplete()
                }.subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { aBoolean -> },
                        { throwable ->
                        })
            }
            else -> {
            }
        }
    }

    /**
     * Runs on an io thread. A gid of 0 means no account is stored, so the refresh, the
     * crash-report user id and the proxy account update are all skipped.
     */
    fun loadAccountInfo() {
        Observable.create { emitter: ObservableEmitter<Boolean> ->
            if (getGid() != 0L) {
                UserUtils.refresh()
                FirebaseCrashlytics.getInstance().setUserId(getGid().toString())
                ProxyServiceManager.getInstance().updateAccount(getGid().toString(), getRid().toString())
            }
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .subscribe(
                { aBoolean -> },
                { throwable ->

                })
    }

    /**
     * Each read wraps the value held at that moment in a new weak reference, so it never follows
     * later changes of currentActivity.
     */
    val currentActivityRef: WeakReference<Activity?>
        get() = WeakReference(currentActivity)

    /** The build's distribution-channel flag. */
    val isOfficialChannel: Boolean
        get() = appConfig.isOfficialChannel

    /** The line config lives in the store, which is open once init is done. */
    fun isLineConfigReady(): Boolean = initDone

    /** The API's base URL (scheme://host[:port]). */
    fun getApiBaseUrl(): String = appConfig.apiBaseUrl

    /**
     * The store is read at most once per process. Example: stored gid 42 makes the first call read
     * 42 into cachedGid and gid, and later calls return 42 without touching the store. Only setGid
     * changes it after that.
     */
    fun getGid(): Long {
        if (cachedGid == null) {
            cachedGid = MK.decodeLong("gid", 0)
            gid = if (null != cachedGid) cachedGid!! else 0
        }
        return gid
    }

    /**
     * Writes to the store only when the value really changes, and keeps the cache in step so
     * getGid never rereads the store.
     */
    fun setGid(g: Long) {
        if (gid != g) {
            MK.encode("gid", g)
            gid = g
            cachedGid = gid
        }
    }

    fun setCurrentActivity(currentActivity: Activity?) {
        this.currentActivity = currentActivity
    }

    /**
     * Same caching as getGid, under the key "rid", with a default of 0.
     */
    fun getRid(): Long {
        if (cachedRid == null) {
            cachedRid = MK.decodeLong("rid", 0)
            rid = if (null != cachedRid) cachedRid!! else 0
        }
        return rid
    }

    fun setRid(s: Long) {
        if (rid != s) {
            MK.encode("rid", s)
            rid = s
            cachedRid = rid
        }
    }

    /**
     * Valid from attachBaseContext on, so it is safe to ask before init has run.
     */
    fun isMainProcess(): Boolean {
        return mIsMainProcess
    }

    fun isProxyProcess(): Boolean {
        return mIsProxyProcess
    }

    abstract fun createIntent(context: Context): Intent

    abstract val appConfig: AppConfig

    open fun createAdsManager(): FreeAdsManager? {
        return null
    }

    fun handleActivityCreated(activity: Activity) {}

    /**
     * Works only when dynamic config both wants Intercom and reports it available. It saves the
     * account first and then registers the Intercom user, keyed by gid, with the account's expiry
     * time.
     */
    fun refreshIntercomUser() {
        if (DynamicConfigManager.getInstance().shouldShowIntercom() && DynamicConfigManager.getInstance().isIntercomAvailable()) {
            ServiceLocator.getInstance()
                .accountInfoUseCase
                .execute(AccountInfoUseCase.SaveAccountRequest(false))
                .observeOn(Schedulers.io())
                .subscribe(
                    { result ->
                        val builder = UserAttributes.Builder()
                        builder.withCustomAttribute("OS", "Android")
                        builder.withCustomAttribute("Brand", DeviceUtils.getBrand())

                        builder.withCustomAttribute(
                            "Client Version",
                            packageManager.getPackageInfo(packageName, 0).versionName
                        )
                        builder.withCustomAttribute("Country", DeviceUtils.getCountry())
                        builder.withCustomAttribute(
                            "Language",
                            DeviceUtils.getLocale().language + "-" + DeviceUtils.getLocale().country
                        )
                        // Null when the result has no accountInfo.
                        builder.withCustomAttribute("Expire AT", result.accountInfo?.expireTime)
                        builder.withCustomAttribute("Package Name", "free")
                        val userAttributes: UserAttributes = builder.build()
                        val registration: Registration =
                            Registration.create().withUserId(getGid().toString()).withUserAttributes(userAttributes)
                        Intercom.client().registerIdentifiedUser(registration)
                        AppDiagnostics.log("intercom registerID success")
                    },
                    { throwable: Throwable ->
                        AppDiagnostics.log("intercom registerID error: " + throwable.message.toString())
                    })
        }
    }

    /**
     * Example: A subscribes first and runs the work; B subscribes while that is running and is
     * parked; C subscribes after it finishes and gets true at once. Each subscription runs on an
     * io thread, and results arrive on the main thread.
     */
    fun createInitObservable(): Observable<Boolean> {
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            // Checked and parked under the drain's lock, so one subscriber runs the work and no
            // emitter is parked after the drain.
            synchronized(pendingEmitters) {
                if (initDone) {
                    emitter.onNext(true)
                    emitter.onComplete()
                    return@create
                }
                if (initStarted) {
                    pendingEmitters.add(emitter)
                    return@create
                }
                initStarted = true
                pendingEmitters.add(emitter)
            }
            // The process flags are set in attachBaseContext, before MK is opened (reKey below
            // runs only in the main process) and before initSdks, which branches on them.
            // MMKV.initialize has to come before mmkvWithID. MK has to be assigned before
            // initSdks, because loadAccountInfo and the attribution listener read it.
            MMKV.initialize(this)
            // Whether "MKCryptKey" is present in the prefs decides how the store is opened: if it
            // is missing, the store is opened without a key and the main process then re-keys it;
            // if it is present, the store is opened with the key directly.
            val mmkvCryptKey = PrefsUtils.getString(this, "MKCryptKey", null)
            if (mmkvCryptKey == null) {
                // Non-main processes open the keyless store as it is and leave re-keying to the
                // main process.
                MK = MMKV.mmkvWithID("lets", MMKV.MULTI_PROCESS_MODE)
                if (isMainProcess()) {
                    MK.reKey(KeyUtils.getMmkvCryptKey())
                }
            } else {
                MK = MMKV.mmkvWithID(
                    "lets", MMKV.MULTI_PROCESS_MODE,
                    KeyUtils.getMmkvCryptKey()
                )
            }
            AppLog.log(
                TAG,
                "ADFreeBaseApplication processInfo: mIsJPUSHProcess = " + mIsJPUSHProcess + "; mIsMainProcess = " + isMainProcess()
            )
            // initMainProcess runs after initSdks, so subclass setup can rely on the SDKs and the
            // event-bus registration being done.
            try {
                initSdks()
                if (isMainProcess()) {
                    initMainProcess()
                }
                // Set before the loop takes the lock, so a subscriber blocked on the lock sees
                // initDone once it gets in and is answered directly instead of being parked after
                // the drain.
                initDone = true
                // Posted only when init succeeds; the failure path posts nothing.
                EventBus.getDefault()
                    .post(EventMessage(EventType.ON_APP_INIT_SUCCESS, ""))
                synchronized(pendingEmitters) {
                    for (pendingEmitter in pendingEmitters) {
                        pendingEmitter.onNext(true)
                        pendingEmitter.onComplete()
                    }
                }
                pendingEmitters.clear()
            } catch (e: Exception) {
                // Marking done on failure means later subscribers are answered at once rather than
                // running the work again; the ones already waiting receive false.
                initDone = true
                synchronized(pendingEmitters) {
                    for (pendingEmitter in pendingEmitters) {
                        pendingEmitter.onNext(false)
                        pendingEmitter.onComplete()
                    }
                }
                pendingEmitters.clear()
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { }
    }

    abstract fun initMainProcess()

    /**
     * Runs before onCreate. INSTANCE and the process flags are set here so that code running in
     * between can already use them.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        attachTime = System.currentTimeMillis()
        MultiDex.install(this)
        INSTANCE = this
        // Set here, not at init, so isMainProcess() is valid before init has run.
        mIsJPUSHProcess = ProcessUtils.isProcess(Process.myPid(), packageName + ":pushcore")
        mIsMainProcess = ProcessUtils.isProcess(Process.myPid(), packageName)
        mIsProxyProcess = ProcessUtils.isProcess(Process.myPid(), packageName + ":proxy")
        StartupUtils.init()
        // The previous handler is captured so that exceptions not filtered out can still be passed
        // on to it.
        val otherExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread: Thread, v: Throwable ->
            handleUncaughtException(
                otherExceptionHandler,
                thread,
                v
            )
        }
    }

    /**
     * Read from the subclass's AppConfig; it is unrelated to the signature-based key in
     * encryptContent.
     */
    fun getEncryptKey(): String {
        return appConfig.encryptKey
    }

    fun encryptContent(plainContent: String): String {
        // The key is the first 8 characters of the upper-cased package signature
        var cryptKey = SignatureUtils.getSignature(packageName)
        // Example: signature "ab12cd34ef" becomes "AB12CD34EF", and its first 8 characters
        // "AB12CD34" are the key. A null signature gives an empty key.
        cryptKey = if (cryptKey != null) cryptKey.uppercase(Locale.getDefault())
            .substring(0, 8) else ""
        return CryptoUtils.encrypt(plainContent, cryptKey)
    }

    /**
     * Runs on the init io thread. Startup data, AppsFlyer and the third-party block are
     * main-process only, Firebase is skipped only in the push process, and the diagnostics and
     * report managers start everywhere.
     */
    private fun initSdks() {
        if (mIsMainProcess) {
            AccountRepository.getInstance().requestStartUpData()
                .subscribe({ aBoolean: Boolean? ->
                }) { throwable: Throwable? ->
                }
        }
        val conversionDataListener: AppsFlyerConversionListener = AttributionListener()
        if (mIsMainProcess) {
            // AppsFlyer holds back its launch report until a customer user id is set, and start is
            // called only after init.
            AppsFlyerLib.getInstance().waitForCustomerUserId(true)
            AppsFlyerLib.getInstance().init(appConfig.appsFlyerDevKey, conversionDataListener, this)
            AppsFlyerLib.getInstance().start(this)
        }
        // The proxy process still starts Firebase and loads account info; only the push process
        // skips them.
        if (!mIsJPUSHProcess) {
            FirebaseApp.initializeApp(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true)
            }
            FirebaseInstallations.getInstance().getId().addOnCompleteListener { task: Task<String> -> logInstallationId(task) }
            loadAccountInfo()
        }
        AppDiagnostics.init()
        ReportManager.init()
        initThirdParty()
        // From Android P on, each process that uses WebView needs its own data directory, so every
        // non-main process gets a suffix named after its process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (packageName != Application.getProcessName()) {
                val processDirectorySuffix =
                    ProcessUtils.getProcessName()
                if (processDirectorySuffix != null) {
                    WebView.setDataDirectorySuffix(processDirectorySuffix)
                }
            }
        }
    }

    /**
     * INSTANCE is assigned again here as well as in attachBaseContext.
     */
    override fun onCreate() {
        super.onCreate()
        createTime = System.currentTimeMillis()
        INSTANCE = this
        // Errors RxJava cannot deliver to a subscriber are printed here instead of going to the
        // thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { throwable: Throwable ->
            throwable.printStackTrace()
        }
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Third parties that require initialization
     */
    fun initThirdParty() {
        if (mIsMainProcess) {
            var versionName = ""
            try {
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                versionName = pInfo.versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                // nothing
            }
            val admobApplicationId = appConfig.admobApplicationId
            AppDiagnostics.log(
                "App Info: versionName=" + versionName + " admobApplicationId=" + admobApplicationId
                        + " appPid=" + Process.myPid() + " Uid=" + Process.myUid()
            )
            // Registered once per process here; this is what lets onMessageEvent receive events.
            EventBus.getDefault().register(this)
            if (DynamicConfigManager.getInstance().shouldShowIntercom() && DynamicConfigManager.getInstance().isIntercomAvailable()) {
                // Gated by the same two checks as refreshIntercomUser, so the client is only used
                // after it has been initialized.
                Intercom.initialize(this, getString(R.string.intercom_api_key), getString(R.string.intercom_app_id))
            }
            DynamicConfigManager.getInstance().fetchConfigObservable()
                .subscribe({ aBoolean -> })
                { throwable: Throwable? ->
                }

            IxbeVanManager.getInstance().initialize().subscribe(
                { result ->
                    AppDiagnostics.log("ixbeVan init success")
                }
            ) { throwable ->
                AppDiagnostics.log("ixbeVan init error: $throwable")
            }

            // The token is requested only when AppConfig enables FCM; handleFcmToken stores it.
            if (appConfig.isFcmEnabled) {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener { task: Task<String> -> handleFcmToken(task) }
            }
            // The manager is initialized before its first ad load.
            FreeAdsManager.getInstance().initialize()
            FreeAdsManager.getInstance().loadAds().subscribe(
                { aBoolean -> },
                { throwable: Throwable? -> })
            ProxyServiceManager.getInstance().bindProxyService()
        } else {
            val processName = ProcessUtils.getProcessName()
            if (processName != null && processName.contains("pushcore")) {
                if (sIsForeground) {
                    return
                }
                mainHandler.postDelayed({
                }, 2000)
            }
        }
    }

    /**
     * A nested class with no link to the application instance; it reads the companion's MK, so it
     * relies on init having assigned it.
     */
    class AttributionListener : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
            try {
                val postData = CommonUtils.toJson(conversionData)
                AppDiagnostics.log("AppsFlyer onConversionDataSuccess: $postData")
                // A missing key or a null map gives null, and equals on a null String returns
                // false, so organic or unknown installs fall through and nothing is stored.
                val fetchedStatus = if (conversionData == null ||
                    !conversionData.containsKey("af_status")
                ) null else conversionData["af_status"] as String?
                if (fetchedStatus.equals("Non-organic", ignoreCase = true)) {
                    var mediaSource = if (conversionData == null ||
                        !conversionData.containsKey("media_source")
                    ) null else conversionData["media_source"] as String?
                    var campaign = if (conversionData == null ||
                        !conversionData.containsKey("campaign")
                    ) null else conversionData["campaign"] as String?
                    AppDiagnostics.log("AppsFlyer onConversionDataSuccess data: mediaSource=$mediaSource campaign=$campaign")
                    // Example: media_source "restricted" with campaign "None" or missing makes the
                    // campaign "restricted".
                    if ((campaign == null || campaign.equals("None", ignoreCase = true))
                        && mediaSource.equals("restricted", ignoreCase = true)
                    ) {
                        campaign = mediaSource
                    }
                    val savedCampaign = MK.decodeString("AppsFlyerCampaign", null)
                    // Comparing against the saved campaign keeps repeated callbacks with the same
                    // data from rewriting the store and re-saving the account. A change resets the
                    // uploaded flag and saves the account again.
                    if (savedCampaign != campaign) {
                        MK.encode("AppsFlyerSource", mediaSource)
                        MK.encode("AppsFlyerCampaign", campaign)
                        MK.encode("AppsFlyerCampaignUploaded", false)
                        CommonUtils.subscribeSafely(
                            ServiceLocator.getInstance()
                                .accountInfoUseCase
                                .execute(
                                    AccountInfoUseCase.SaveAccountRequest(true)
                                )
                        )
                    }
                }
            } catch (e: Exception) {
                // Also catches a ClassCastException from the casts above when a value is not a
                // String.
                AppDiagnostics.log("AppsFlyer onConversionDataSuccess Unexpected Exception caught", e)
            }
        }

        override fun onConversionDataFail(errorMessage: String?) {
            val msg = "AppsFlyer onConversionDataFail error = $errorMessage"
            AppDiagnostics.log(msg)
        }

        override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
        }

        override fun onAttributionFailure(errorMessage: String?) {
        }
    }

    companion object {
        private const val TAG: String = "ADFreeBaseApplication"
        lateinit var INSTANCE: ADFreeBaseApplication
        private lateinit var MK: MMKV
        /**
         * Starts true, so the app counts as foreground until the first background transition.
         */
        var sIsForeground: Boolean = true

        @JvmStatic
        fun getInstance(): ADFreeBaseApplication = INSTANCE

        /**
         * Throws if called before createInitObservable has assigned MK.
         */
        fun getPreferences(): MMKV = MK

        private fun handleFcmToken(it: Task<String>) {
            if (it.isSuccessful) {
                // The store is written and the token logged only when the token differs from the
                // stored one, so an unchanged token on a later launch is silent.
                if (MK.decodeString("userFcmToken") != it.result) {
                    MK.encode("userFcmToken", it.result)
                    val msg = "Success Starting FirebaseMessaging runtime with token: " + it.result
                    AppDiagnostics.log(msg)
                    AppLog.log(TAG, msg)
                }
            } else {
                AppDiagnostics.log("Failed Starting FirebaseMessaging runtime with token", it.exception)
                AppLog.error(
                    TAG,
                    "Failed Starting FirebaseMessaging runtime with token", it.exception
                )
            }
        }

        /**
         * Drops a TimeoutException on the thread named FinalizerWatchdogDaemon and any
         * SecurityException on any thread. Everything else goes to the previous handler, and is
         * lost if there was none.
         */
        private fun handleUncaughtException(
            otherExceptionHandler: Thread.UncaughtExceptionHandler?,
            thread: Thread,
            v: Throwable
        ) {
            if ((("FinalizerWatchdogDaemon" == thread.name) && v is TimeoutException)) {
                // no-op
            } else if ((v is SecurityException)) {
                // no-op
            } else {
                otherExceptionHandler?.uncaughtException(thread, v)
            }
        }

        /**
         * Only logs the Firebase installation id or the reason it could not be fetched; nothing is
         * stored.
         */
        private fun logInstallationId(
            task: Task<String>
        ) {
            if (task.isSuccessful) {
                val msg = "Success Starting InAppMessaging runtime with Installation ID: " + task.result
                AppDiagnostics.log(msg)
                AppLog.log(TAG, msg)
            } else {
                AppDiagnostics.log(
                    "Failed to Starting InAppMessaging runtime with Installation ID",
                    task.exception
                )
                AppLog.error(
                    TAG,
                    "Failed to Starting InAppMessaging runtime with Installation ID",
                    task.exception
                )
            }
        }
    }
}
