/*
 * Runs the device VPN as an Android VpnService and drives a Falcon proxy engine through it, with
 * other processes controlling it over the IProxyService Binder. When the application has
 * initialised, the service loads the account once and creates Falcon. Every Binder call first
 * waits for that creation through waitFalconInitAsync, then builds a JSON config and hands it to
 * Falcon's start or updateConfig. Falcon reports back through ProxyCallback, TunController and
 * Events. Its state changes update the notification, restart the once-a-second alive timer and the
 * default boost countdown, and are broadcast to registered callbacks on the main thread under
 * callbackRL. Fields such as mState, mVPNConfig, mIsBoost, aliveLimitInSeconds and the byte
 * counters are read and written from the main thread, RxJava io threads and the Timer thread.
 */
package com.valtavo.logic.core.proxy

import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.RemoteCallbackList
import android.os.RemoteException
import android.text.TextUtils

import com.valtavo.logic.core.aidl.IProxyService
import com.valtavo.logic.core.aidl.IProxyServiceCallback
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNActionStopStyle
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import com.valtavo.logic.core.util.NetworkListenerHelper

import java.text.DecimalFormat
import java.util.Collections
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.locks.ReentrantLock

import kotlin.math.log10
import kotlin.math.pow

import app.resources.R
import app.bean.VpnLinkInfo
import app.resources.core.ProxyError
import app.bean.VpnStartConfig
import app.ads.DynamicConfigManager
import app.ixbevan.AccountRepository
import app.report.VpnEventReporter
import com.valtavo.logic.core.util.DnsReader
import app.resources.AppDiagnostics as FileLogger
import com.valtavo.logic.core.util.VpnTracer
import app.resources.logE
import app.resources.logException
import app.resources.notification.DebugNotification
import app.resources.notification.ExtendNotification
import app.resources.notification.VpnNotification

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

import wsproxy.Events
import wsproxy.Falcon
import wsproxy.Protector
import wsproxy.ProxyCallback
import wsproxy.TunController

//VPN实现类
class ProxyService : VpnService() {

    private val TAG = "ProxyService"
    /**
     * Set when Falcon reports CONNECTED and on each config update or five-minute traffic roll;
     * cleared to 0 when the state becomes STOPPED.
     */
    private var mConnectStartTime: Long = 0L
    /**
     * Refreshed in onTrafficUpdated whenever it is 0 or more than five minutes old.
     */
    private var mFlowCountTimeStamp: Long = 0
    /**
     * Broadcasts to client callbacks are posted here, so they run on the main thread rather than
     * on Falcon's, the Timer's or an io thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 计时相关
    private var serviceAliveTimer: Timer? = null
    /**
     * Holds the task scheduled on serviceAliveTimer; a new task is created on every CONNECTED
     * transition.
     */
    private var serviceAliveTimerTask: AliveTimerTask? = null
    /**
     * Seconds counted by the alive timer for this service instance; it is saved as
     * StartServiceConnTime on each tick once a state exists.
     */
    private var serviceAliveTime: Long = 0L
    /**
     * Serialises broadcasts, because RemoteCallbackList allows only one
     * beginBroadcast/finishBroadcast pair at a time, and several paths post broadcasts.
     */
    private val callbackRL: ReentrantLock = ReentrantLock()
    /**
     * Holds the client callbacks registered over the Binder; callbacks from dead processes are
     * dropped by the list itself.
     */
    private val callbacks: RemoteCallbackList<IProxyServiceCallback> = RemoteCallbackList()
    private val mainActivityHandler = Handler(Looper.getMainLooper())
    /**
     * The user boost flag from the latest start call; trafficLimit and stopDefaultBoost read it.
     */
    private var mIsBoost: Boolean = false
    /**
     * Set by clients through setADShowingNumber; while it is above 0, stopDefaultBoost keeps the
     * default boost running.
     */
    private var mCurrentADShowingNumber = 0

    // vpn是连接状态
    private var mState: VPNStatus? = null
    /**
     * Becomes true on CONNECTED and false on STOPPED.
     */
    private var mIsConnected = false

    // 默认加速时长（秒）
    private val mDefaultBoostDetectTime = 60L
    /**
     * Seconds left in the default boost. It starts at 60, startDefaultBoost sets it back to 60 on
     * every CONNECTED, and each timer tick subtracts the elapsed seconds.
     */
    private var mDefaultBoostTimeCount = mDefaultBoostDetectTime
    /**
     * Subscribers waiting for Falcon to be created. Adds and drains both happen while holding the
     * service's monitor, so the synchronized wrapper is not the only guard.
     */
    private val mWaitingEmitterList: MutableList<ObservableEmitter<Boolean>> =
        Collections.synchronizedList(ArrayList())
    /**
     * One instance serves both as the Binder returned to clients and as the entry point the
     * service uses to stop itself.
     */
    private val proxyServiceBinder = ProxyServiceBinder()


    /**
     * Null until the account load in registerFalconWaiter succeeds; every use goes through ?., so
     * calls made before then do nothing and yield null.
     */
    private var falcon: Falcon? = null
    /**
     * The last config accepted by start. It is replaced on every start call before any Falcon
     * work, so later steps see the new token and line.
     */
    private var mVPNConfig: VpnStartConfig? = null
    /**
     * The last parsed Falcon link info; set to null whenever a parse fails.
     */
    private var mLinkInfo: VpnLinkInfo? = null

    /**
     * Running sums of the tcpRead and tcpWrite values from onTrafficUpdated, reset every five
     * minutes, on config updates and on STOPPED.
     */
    private var mTotalSentByte: Long = 0L
    private var mTotalReceiveByte: Long = 0L
    /**
     * The (tcp, udp) limits last computed. Only a limit-only config build recomputes them; a full
     * config reuses whatever is stored here, starting with (0, 0).
     */
    private var trafficLimits: Pair<Long, Long> = Pair(0L, 0L)

    // tun
    private var mTunFD: ParcelFileDescriptor? = null

    // 服务存活时间
    private var aliveLimitInSeconds: Long? = null
    /**
     * Starts as true, so until the first countdown ends, trafficLimit and the start logic treat
     * the service as default-boosting.
     */
    private var isDefaultBoosting: Boolean = true
    // 网络切换
    private var networkState: NetworkListenerHelper.NetworkState? = null


    /**
     * falcon_ready stays true once Falcon has been created. falcon_initializing is true only while
     * an account load is running. Both are read and changed while holding the service's monitor,
     * except for the reset to false on failure.
     */
    private var falcon_ready = false
    private var falcon_initializing = false


    // 服务存活计时
    private inner class AliveTimerTask : TimerTask() {
        /**
         * Runs once a second on the Timer thread. It turns the wall-clock gap since the previous
         * tick into a whole number of seconds and charges that gap to every countdown, so time
         * spent with the process asleep or delayed is still counted.
         */
        override fun run() {
            // This timestamp is stored at the end of each tick and set to 0 just before the timer
            // is scheduled, so the first tick of a connection has no previous time to measure
            // from.
            val lastTime = (ADFreeBaseApplication.getPreferences()
                .getLong("VPN_TIMER_TASK_RUN_TIME_STAMP", 0L))
            var detectTime: Long

            // Example: the previous tick ran 9 s ago, so detectTime is 9; with aliveLimitInSeconds
            // at 100 this tick leaves 91.
            if (lastTime != 0L) {
                detectTime = (System.currentTimeMillis() - lastTime) / 1000
                logE(TAG, "******** TimerTask CurrentTimeCount: $serviceAliveTime IntervalTime: $detectTime")
                // Gaps of 2 s or less, including negative gaps after a clock change, count as 1 s
                // so normal ticking does not double-count jitter.
                if (detectTime <= 2) {
                    detectTime = 1
                }
            } else {
                // The first tick after scheduling counts exactly one second.
                detectTime = 1
            }
            // The uptime grows by the same measured gap as the limits below.
            serviceAliveTime += detectTime
            // With no limit set (null) the value stays null, and neither the countdown broadcast
            // nor the auto-stop below happens.
            aliveLimitInSeconds = aliveLimitInSeconds?.minus(detectTime)
            aliveLimitInSeconds?.let {
                notifyTimerLeft(it)
            }

            // 默认加速
            if (mDefaultBoostTimeCount > 0) {
                // Example: 60 s left and a 5 s gap gives 55; after the countdown reaches 0 or
                // below it is no longer decremented, and stopDefaultBoost decides whether boosting
                // really ends.
                mDefaultBoostTimeCount -= detectTime
                // 说明时间已到指定时间
                if (mDefaultBoostTimeCount <= 0) {
                    stopDefaultBoost()
                }
            }

            // Cumulative connected time across sessions, shown only in the debug notification
            // here.
            val totalConnectedTime =
                ADFreeBaseApplication.getPreferences().getLong("StartServiceConnTimeTotal", 0L)
            // Posts a diagnostic snapshot of every counter on each tick.
            DebugNotification().show(
                "vpn running status", "ConnectLimitTime:${aliveLimitInSeconds} " +
                        "ServiceAliveTime:${serviceAliveTime} totalConnectedTime:${totalConnectedTime} " +
                        "defaultBoostLimitTime:$mDefaultBoostTimeCount TCPLimit:${trafficLimits.first} UDPLimit:${trafficLimits.second} " +
                        "adShowingNum:$mCurrentADShowingNumber boostStatus:${proxyServiceBinder.getIsBoost()} " +
                        "defaultBoostStatus:$isDefaultBoosting " +
                        "logLine:${ADFreeBaseApplication.getPreferences().getLong("LOG_LINES_EXIST", 0L)}"
            )

            // 延长
            aliveLimitInSeconds?.let {
                // The extend notification fires once, when 600 s or less remain; the flag keeps
                // later ticks from showing it again.
                if (it <= 600 && !mIsExtendNotificationShown) {
                    mIsExtendNotificationShown = true

                    // Shown only when the resource flag enables it; the flag is still set either
                    // way, so it is not checked again.
                    if (ADFreeBaseApplication.getInstance()
                            .getResources()
                            .getBoolean(R.bool.is_support_extend_notification)
                    ) {
                        ExtendNotification().show(
                            applicationContext.getString(R.string.Notification_title_alive_extend),
                            applicationContext.getString(R.string.Notification_content_alive_extend)
                        )
                    }

                }
            }

            mState?.let {
                // Both stores happen only after Falcon has reported at least one state; the total
                // adds this tick's gap to the stored total.
                ADFreeBaseApplication.getPreferences()
                    .putLong("StartServiceConnTime", serviceAliveTime)
                ADFreeBaseApplication.getPreferences()
                    .putLong(
                        "StartServiceConnTimeTotal",
                        ADFreeBaseApplication.getPreferences().getLong(
                            "StartServiceConnTimeTotal",
                            0L
                        ) + detectTime
                    )
            }

            aliveLimitInSeconds?.let {
                if (it <= 0) {
                    // Once the limit is used up the service stops itself with the APP style; the
                    // stop only tears down when the state is CONNECTED.
                    proxyServiceBinder.stopWithStyle(VPNActionStopStyle.APP)
                }
            }
            // Written last, so the next tick measures its gap from the end of this one.
            ADFreeBaseApplication.getPreferences()
                .putLong("VPN_TIMER_TASK_RUN_TIME_STAMP", System.currentTimeMillis())
        }
    }

    /**
     * Set by the alive timer when the extend notification first fires; it is not reset in the
     * shown code.
     */
    private var mIsExtendNotificationShown = false


    /**
     * The Binder handed to clients. Calls that touch Falcon subscribe to waitFalconInitAsync, so
     * they return at once and do their work on io threads after Falcon exists.
     */
    inner class ProxyServiceBinder : IProxyService.Stub() {
        override fun addServiceAliveLimitInSeconds(step: Long) {
            // Adds to the remaining limit, treating no limit as 0. Example: null plus 3600 gives
            // 3600; 1200 plus 600 gives 1800. A negative step shortens the time left.
            aliveLimitInSeconds = (aliveLimitInSeconds ?: 0L) + step
            val msg = "ProxyService Life extend service Alive Time In Second: mAliveLimitInSeconds=$aliveLimitInSeconds step=$step"
            logE(TAG, msg)
            FileLogger.write(msg)
        }

        override fun getIsBoost(): Boolean {
            return mIsBoost
        }

        @Throws(RemoteException::class)
        override fun getLinkInfo(): String? {
            VpnTracer.trace()
            // Returns null while Falcon has not been created.
            return falcon?.getLinkInfo()
        }

        @Throws(RemoteException::class)
        override fun getServiceAliveLimitInSeconds(): Long {
            // Having no limit is reported as 0.
            return aliveLimitInSeconds ?: 0L
        }

        @Throws(RemoteException::class)
        override fun getState(): Int {
            // Before Falcon reports any state, callers see CONNECTING.
            return mState?.code ?: VPNStatus.CONNECTING.code
        }

        @Throws(RemoteException::class)
        override fun getVPNStartConfig(): String {
            // HTML escaping is off, so characters such as < or = in the token stay literal in the
            // JSON. With no config yet, Gson writes the text null.
            val gsonBuilder = GsonBuilder()
            gsonBuilder.disableHtmlEscaping()
            val gson = gsonBuilder.create()
            return gson.toJson(mVPNConfig)
        }

        fun stopWithStyle(vpnActionStopStyle: VPNActionStopStyle) {
            // Used internally by the timer, Falcon failures, revocation and the country check; it
            // goes through the same path as a client stop.
            stop(vpnActionStopStyle.value)
        }

        @Throws(RemoteException::class)
        override fun start(
            startStyle: String, isSmartMode: Boolean,
            token: String, protocol: String,
            lineAreaCode: String, initAliveSeconds: Long, isBoost: Boolean, update: Boolean
        ) {
            // An unrecognised start style falls back to BUTTON; the stop style starts as null and
            // is set by stop.
            val tmpVPNConfig = VpnStartConfig(
                VPNActionStartStyle.fromValue(startStyle) ?: VPNActionStartStyle.BUTTON, null,
                isSmartMode, token,
                protocol,
                lineAreaCode, initAliveSeconds
            )

            // 是否需要操作SDK
            var needOperateSDK: Boolean
            // 需要操作SDK, 但是只更新限速配置的
            var isOnlyUpdateLimit = false
            // 复用判断
            if (mVPNConfig == null) {
                // The first start always goes to Falcon.
                needOperateSDK = true
            } else {
                // Same config: Falcon is called when the boost flag is unchanged or this is a
                // fresh start. Otherwise only the limits are pushed, except when boost is being
                // turned on during the default boost, because limits already allow boosting then.
                if (tmpVPNConfig.isSameConfig(mVPNConfig!!)) {   // 这个是复用的
                    needOperateSDK = if (isBoost == mIsBoost || !update) {
                        true
                    } else if (!isDefaultBoosting || !isBoost) {
                        // Example: the config is the same, update is true, mIsBoost was true,
                        // isBoost is false, so only the limits are rebuilt.
                        isOnlyUpdateLimit = true
                        true
                    } else {
                        // Example: the config is the same, update is true, mIsBoost was false,
                        // isBoost is true, isDefaultBoosting is true, so Falcon is left alone.
                        false
                    }
                } else {
                    // A different config is sent only on a fresh start (update false); an update
                    // that changes the config leaves Falcon untouched and just reports the current
                    // link.
                    needOperateSDK = !update
                }
            }

            val msg = "ProxyService Life start: update=$update mIsDefaultBoosting=$isDefaultBoosting mDefaultBoostEndTime=$mDefaultBoostTimeCount needOperateSDK=$needOperateSDK isOnlyUpdateLimit=$isOnlyUpdateLimit OldVPNConfig=${mVPNConfig} " +
                    "NewVPNConfig=${tmpVPNConfig}"
            logE(TAG, msg)
            FileLogger.write(msg)

            // Stored before either branch runs, so startFalcon, trafficLimit and the event reports
            // see the new values.
            mVPNConfig = tmpVPNConfig
            mIsBoost = isBoost
            if (!needOperateSDK) {
                // Without calling Falcon, success is reported from the current link info. When
                // Falcon has none (null), no start result is broadcast.
                val linkInfoStr = getLinkInfo()
                if (linkInfoStr != null) {
                    parseLinkInfo(linkInfoStr)
                        .subscribe({ linkInfo ->
                            mLinkInfo = linkInfo
                            // 通知开启成功
                            notifyStartResult(
                                update,
                                true,
                                linkInfoStr,
                                null
                            )
                        }, {
                            // A parse failure still reports success, because the tunnel itself did
                            // not change.
                            mLinkInfo = null
                            // 通知开启成功
                            notifyStartResult(
                                update,
                                true,
                                linkInfoStr,
                                null
                            )
                        })
                }
            } else {
                // Fresh starts are reported before Falcon is started; updates go to startFalcon
                // with the limit-only flag decided above.
                waitFalconInitAsync()
                    .subscribe({
                        if (!update) {
                            VpnEventReporter.reportStart(mVPNConfig?.startStyle)
                        }
                        startFalcon(isOnlyUpdateLimit, update)
                    }, { })
            }
        }

        @Throws(RemoteException::class)
        override fun stop(stopStyle: String) {
            // The style is persisted even when nothing is connected, and mVPNConfig records it
            // when a config exists.
            ADFreeBaseApplication.getPreferences().putString("KEY_VPN_STOP_STYLE", stopStyle)
            mVPNConfig?.stopStyle = VPNActionStopStyle.fromValue(stopStyle)

            // Teardown waits for Falcon and runs on an io thread; in states other than CONNECTED
            // nothing further happens.
            waitFalconInitAsync().observeOn(Schedulers.io()).subscribe({
                VpnTracer.trace()
                if (mState == VPNStatus.CONNECTED) {
                    // The alive timer and network listener are dropped first, so no tick or
                    // network update acts during teardown.
                    unregisterListeners()
                    // Calls the service's own callback, so mState becomes STOPPED, counters reset
                    // and clients are told before Falcon is stopped; Falcon's own later
                    // disconnected report matches mState and is not broadcast again.
                    falconCallback.onStateChanged("disconnected", "connected")
                    falcon?.stop()
                    VpnEventReporter.reportDisconnected(VPNActionStopStyle.fromValue(stopStyle), mLinkInfo)
                }
            }, { })
        }

        @Throws(RemoteException::class)
        override fun registerCallback(callback: IProxyServiceCallback) {
            // Registered callbacks receive every later broadcast until unregistered or their
            // process dies.
            callbacks.register(callback)
        }

        @Throws(RemoteException::class)
        override fun setADShowingNumber(num: Int) {
            mCurrentADShowingNumber = num
            // If the countdown has already run out but an ad held the boost on, a new ad count
            // gives stopDefaultBoost another chance.
            if (isDefaultBoosting && mDefaultBoostTimeCount <= 0) {
                stopDefaultBoost()
            }
        }

        @Throws(RemoteException::class)
        override fun setLogLevel(logLevel: Long) {
            // Deferred until Falcon exists; applyLogLevel then overrides the level in release
            // builds.
            waitFalconInitAsync().subscribe({
                applyLogLevel(logLevel)
            }, { })
        }

        @Throws(RemoteException::class)
        override fun unregisterCallback(callback: IProxyServiceCallback) {
            callbacks.unregister(callback)
        }

        @Throws(RemoteException::class)
        override fun updateAccount(gid: String, rid: String) {
            // Stores the account ids once Falcon exists; a later full config build reads them in
            // localConfig.
            waitFalconInitAsync().subscribe({
                VpnTracer.trace()
                AccountRepository.getInstance().setAccount(gid, rid)
            }, { })

        }

    }

    /**
     * Release builds always send level 0 to Falcon, whatever the client asked for.
     */
    private fun applyLogLevel(logLevel: Long) {
        VpnTracer.trace()
        if (ADFreeBaseApplication.getInstance().appConfig.isRelease) {
            falcon?.setLogLevel(0L)
        } else {
            falcon?.setLogLevel(logLevel)
        }
    }

    /**
     * The system binds with VpnService.SERVICE_INTERFACE and must get the platform's own Binder;
     * every other bind, including with no intent, gets the control interface.
     */
    override fun onBind(intent: Intent?): IBinder? {
        logE(TAG, "ProxyService Life onBind")
        return when (intent?.action) {
            VpnService.SERVICE_INTERFACE -> super.onBind(intent)
            else -> proxyServiceBinder
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The service goes to the foreground at once with a starting title, before any VPN work
        // begins.
        VpnNotification(this).showForeground(
            applicationContext.getString(R.string.Notification_title_starting), ""
        )
        DebugNotification().show("开启vpn alive", "")
        logE(TAG, "ProxyService onCreate")
        FileLogger.write("ProxyService onCreate")
        // Network listening and Falcon creation wait until the application's init observable
        // emits; errors there are ignored.
        ADFreeBaseApplication.getInstance().createInitObservable()
            .subscribe({ onApplicationReady() }, { })
    }

    /**
     * Cancelling the timer, removing the network listener and clearing all three notifications
     * here means none of them outlives the service.
     */
    override fun onDestroy() {
        super.onDestroy()
        logE(TAG, "ProxyService Life onDestroy")
        unregisterListeners()
        VpnNotification(this).remove()
        DebugNotification().cancel()
        ExtendNotification().cancel()
    }

    /**
     * Called by the platform when this app loses the VPN; the shutdown is recorded with the BUTTON
     * style.
     */
    override fun onRevoke() {
        logE(TAG, "ProxyService Life onRevoke")
        super.onRevoke()
        proxyServiceBinder.stopWithStyle(VPNActionStopStyle.BUTTON)
    }

    /**
     * Each start command shows the foreground notification again, then keeps the base class's
     * return value.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logE(TAG, "ProxyService Life onStartCommand")
        VpnNotification(this).showForeground(
            applicationContext.getString(R.string.Notification_title_starting),
            ""
        )
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        logE(TAG, "ProxyService Life onTaskRemoved")
    }

    override fun onUnbind(intent: Intent?): Boolean {
        logE(TAG, "ProxyService Life onUnbind")
        return super.onUnbind(intent)
    }


    private var lastFlowCountNotificationTime: Long = 0L

    /**
     * Picks the unit from the base-1024 logarithm. Example: 1536 gives log 1.06, so group 1, 1.5
     * KB. Groups above 4 stay in TB, so 2^50 bytes prints 1,024 TB. Zero or negative input prints
     * 0 B.
     */
    fun formatBytes(bytes: Long): String {
        if (bytes <= 0) return "0 B"

        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val size = bytes.toDouble()
        val digitGroups = (log10(size) / log10(1024.0)).toInt()

        // At most one decimal place, with grouping separators.
        val df = DecimalFormat("#,##0.#")
        return if (digitGroups > 4) {
            "${df.format(size / 1024.0.pow(4.0))} ${units[4]}"
        } else {
            "${df.format(size / 1024.0.pow(digitGroups.toDouble()))} ${units[digitGroups]}"
        }
    }


    /**
     * Added in onApplicationReady and removed by unregisterListeners.
     */
    private var networkListener: NetworkChangeListener = NetworkChangeListener()

    /**
     * 网络切换监听
     */
    private inner class NetworkChangeListener : NetworkListenerHelper.OnNetworkChangeListener() {
        // Records every new network. Only when the VPN is running, and the new network is a real
        // one, is the DNS config rebuilt and pushed to Falcon.
        override fun onNetworkChanged(networkState: NetworkListenerHelper.NetworkState) {
            this@ProxyService.networkState = networkState
            val msg = "ProxyService Life OnNetworkChangeListener: $networkState"
            logE(TAG, msg)
            FileLogger.write(msg)
            // From API 22 the system is told which physical network the tunnel now runs over.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                setUnderlyingNetworks(arrayOf(networkState.network))
            }
            // A change that reports the VPN's own network is skipped, since that is not a new
            // upstream.
            if (networkState.isVpnNetwork == true) {
                logE(TAG, "ProxyService Life OnNetworkChangeListener: no need update dns because the vpn have connect")
                FileLogger.write("ProxyService Life OnNetworkChangeListener: no need update dns because the vpn have connect")
                return
            }

            // Rebuilding the config while stopping or stopped would restart nothing useful, so
            // those states return early.
            if (mState === VPNStatus.STOPPING || mState === VPNStatus.STOPPED) {
                logE(TAG, "ProxyService Life OnNetworkChangeListener: no need update dns because the vpn is stopping or stopped")
                FileLogger.write("ProxyService Life OnNetworkChangeListener: no need update dns because the vpn is stopping or stopped")
                return
            }

            logE(TAG, "ProxyService Life OnNetworkChangeListener: need update dns")
            FileLogger.write("ProxyService Life OnNetworkChangeListener: need update dns")
            // Builds a full config, which re-reads the DNS servers for the new network, after
            // Falcon exists.
            waitFalconInitAsync()
                .flatMap { buildFalconConfigAsync(false) }
                .subscribe(
                    { localConfigJSON: String ->
                        if (networkState.typeName.contains("TYPE_MOBILE")) {
                            // Only mobile and Wi-Fi networks trigger an update, and only while
                            // Falcon itself reports connected; the result is ignored.
                            if (falcon?.getState() == "connected") {

                                falconUpdateAsync(true, false, falcon, localConfigJSON)
                                    .subscribe({ result ->

                                    }, { throwable ->

                                    })
                            }
                        } else if (networkState.typeName.contains("TYPE_WIFI")) {
                            if (falcon?.getState() == "connected") {

                                falconUpdateAsync(true, false, falcon, localConfigJSON)
                                    .subscribe({ result ->

                                    }, { throwable ->

                                    })
                            }
                        }

                    },
                    { throwable ->
                    })


        }

    }


    /**
     * Falcon calls these from its own threads. Each method either posts its broadcast to the main
     * thread or, in onStateChanged, does its work on the calling thread.
     */
    private var falconCallback = object : ProxyCallback {

        // Link info is parsed first, to refresh mLinkInfo and the stored country codes, then the
        // raw JSON is broadcast whether or not parsing worked.
        override fun onDealSucceed(status: String, jsonStr: String) {
            val msg = "ProxyService Life ProxyCallback onDealSucceed: status = $status jsonStr = $jsonStr"
            logE(TAG, msg)
            FileLogger.write(msg)

            parseLinkInfo(jsonStr)
                .subscribe({ linkInfo ->
                    mLinkInfo = linkInfo
                    // 在主线程中通知结果
                    mainHandler.post {
                        broadcastDealSucceed(status, jsonStr)
                    }

                }, { throwable ->
                    mLinkInfo = null
                    // 在主线程中通知结果
                    mainHandler.post {
                        broadcastDealSucceed(status, jsonStr)
                    }

                })
        }


        // Delivers Falcon's success status and JSON to each client; a RemoteException from one
        // client does not stop the rest.
        private fun broadcastDealSucceed(action: String, jsonStr: String) {
            callbackRL.lock()

            val count = callbacks.beginBroadcast()
            for (index in 0 until count) {

                val fcb: IProxyServiceCallback = callbacks.getBroadcastItem(index)
                try {
                    fcb.onDealSucceed(action, jsonStr)
                } catch (e: RemoteException) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                    e.printStackTrace()
                }
            }
            callbacks.finishBroadcast()
            callbackRL.unlock()
        }


        // Clients are told, the failure is reported with the error code parsed from the JSON (null
        // when it cannot be parsed), and a stop is requested.
        override fun onDealFailed(status: String, jsonStr: String) {
            val msg = "ProxyService Life ProxyCallback onDealFailed: status = $status jsonStr = $jsonStr"
            logE(TAG, msg)
            FileLogger.write(msg)

            // 在主线程中通知结果
            mainHandler.post {
                broadcastDealFailed(status, jsonStr)
            }

            val errorInfo = ProxyError.fromJson(jsonStr)
            VpnEventReporter.reportConnectFailed(mVPNConfig?.startStyle, errorInfo?.code)

            // The stop only tears down if the state is CONNECTED; a failure while connecting
            // leaves the state as Falcon reports it.
            proxyServiceBinder.stopWithStyle(VPNActionStopStyle.APP)
        }

        private fun broadcastDealFailed(action: String, jsonStr: String) {
            callbackRL.lock()

            val count = callbacks.beginBroadcast()
            for (index in 0 until count) {

                val fcb: IProxyServiceCallback = callbacks.getBroadcastItem(index)
                try {
                    fcb.onDealFailed(action, jsonStr)
                } catch (e: RemoteException) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                    e.printStackTrace()
                }
            }
            callbacks.finishBroadcast()
            callbackRL.unlock()
        }

        // Maps Falcon's state strings to VPNStatus, with unknown strings read as CONNECTING. All
        // follow-up work runs only when the mapped state differs from mState, so repeated reports
        // are ignored.
        override fun onStateChanged(current: String, old: String) {
            val msg = "ProxyService Life ProxyCallback onStateChanged current=$current old=$old"
            logE(TAG, msg)
            FileLogger.write(msg)
            val tmpState = when (current) {
                "connecting" -> {
                    VPNStatus.CONNECTING
                }
                "connected" -> {
                    VPNStatus.CONNECTED
                }
                "disconnecting" -> {
                    VPNStatus.STOPPING

                }
                "disconnected" -> {
                    VPNStatus.STOPPED
                }
                else -> {
                    VPNStatus.CONNECTING
                }
            }

            if (mState != tmpState) {
                mState = tmpState

                if (tmpState == VPNStatus.CONNECTED) {
                    try {
                        // blockingFirst holds Falcon's calling thread until parsing ends on an io
                        // thread; a failure leaves mLinkInfo as it was.
                        mLinkInfo = parseLinkInfo(falcon?.getLinkInfo())
                            .blockingFirst()
                    } catch (exception: Exception) {
                    }
                }

                // The adverts config and the unsupported-country setting are read on every state
                // change, not just on connect.
                var isNotSupportCountry = false
                // 记录最后一次的服务可连接状态
                val adsConfig =
                    FreeAdsManager.getInstance()
                        .getAdsConfig(true)
                val countryNotSupportedForLocalizations =
                    DynamicConfigManager.getInstance().countryNotSupportedForLocalizations()
                // The region list is only checked when a country is configured as not supported.
                // Any case-insensitive match marks the connection as unsupported.
                if (countryNotSupportedForLocalizations != null && countryNotSupportedForLocalizations.isNotEmpty()) {
                    val serverCountryList = adsConfig.regionConfig.countryList
                    isNotSupportCountry = serverCountryList
                        .stream()
                        .filter { it.equals(countryNotSupportedForLocalizations, true) }
                        .count() > 0
                }

                // 在主线程中通知 UI 更新
                mainActivityHandler.post {
                    // The state and country flag are broadcast on the main thread, while the rest
                    // of this method carries on here.
                    broadcastState(tmpState, isNotSupportCountry)
                }

                try {
                    when (mState) {
                        // Clearing the counters here means the next connection starts counting
                        // from zero.
                        VPNStatus.STOPPED -> {
                            mConnectStartTime = 0L
                            mTotalReceiveByte = 0L
                            mTotalSentByte = 0L
                            mIsConnected = false
                        }
                        VPNStatus.CONNECTING -> {
                            VpnNotification(this@ProxyService).update(
                                applicationContext.getString(R.string.Notification_title_starting),
                                ""
                            )
                        }
                        VPNStatus.STOPPING -> {
                            VpnNotification(this@ProxyService).update(
                                applicationContext.getString(R.string.Notification_title_stopping),
                                ""
                            )
                        }
                        VPNStatus.CONNECTED -> {
                            // Every connect restarts the 60-second default boost.
                            startDefaultBoost()
                            VpnNotification(this@ProxyService).update(
                                applicationContext.getString(R.string.Notification_title_connected),
                                ""
                            )

                            // The service is told the current upstream network again now that the
                            // tunnel is up.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                networkState?.let {
                                    val result = setUnderlyingNetworks(arrayOf(it.network))
                                    FileLogger.write("connected: result: $result")
                                }

                            }
                            mIsConnected = true
                            VpnTracer.trace()
                            VpnEventReporter.reportConnected(mVPNConfig?.startStyle, mLinkInfo)
                            // The connect time is taken after reporting, so reports use the link
                            // info parsed above.
                            mConnectStartTime = System.currentTimeMillis()

                            // With an unsupported country, no timer starts and the connection is
                            // stopped below.
                            if (!isNotSupportCountry) {
                                // 开启服务存活计时
                                ADFreeBaseApplication.getPreferences().putLong(
                                    "VPN_TIMER_TASK_RUN_TIME_STAMP",
                                    0L
                                )
                                // A reconnect replaces the timer; the old one must stop counting.
                                serviceAliveTimer?.cancel()
                                // A fresh Timer is needed because a cancelled Timer cannot
                                // schedule again; the task starts at once and repeats every 1000
                                // ms.
                                serviceAliveTimer = Timer()
                                // 每次都用新的任务，已调度过的TimerTask不能再次调度
                                val task = AliveTimerTask()
                                serviceAliveTimerTask = task
                                serviceAliveTimer?.schedule(task, 0L, 1000L)
                            }
                        }
                        else -> {
                        }
                    }
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }

                // Stops right after connecting when the server's country matched the unsupported
                // list.
                if (isNotSupportCountry && mState === VPNStatus.CONNECTED) {
                    VpnTracer.trace()
                    proxyServiceBinder.stopWithStyle(VPNActionStopStyle.APP)
                }
            }
        }

        // 在主线程中执行的状态广播
        private fun broadcastState(tmpState: VPNStatus, isNotSupportCountry: Boolean) {
            // Delivers the state code and the unsupported-country flag to each client under the
            // broadcast lock.
            callbackRL.lock()

            val count = callbacks.beginBroadcast()
            for (index in 0 until count) {

                val fcb: IProxyServiceCallback = callbacks.getBroadcastItem(index)
                try {
                    fcb.onStateChanged(tmpState.code, isNotSupportCountry)
                } catch (e: RemoteException) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                    e.printStackTrace()
                }
            }
            callbacks.finishBroadcast()
            callbackRL.unlock()
        }

        // Stores the UDP values, adds the TCP values to the running totals, and shows and
        // broadcasts the values from this call, not the totals.
        override fun onTrafficUpdated(
            tcpRead: Long,
            tcpWrite: Long,
            udpRead: Long,
            udpWrite: Long
        ) {
            // The UDP read and write values are stored in preferences under the sent and receive
            // keys.
            ADFreeBaseApplication.getPreferences().putLong("ServiceSentByte", udpRead)

            ADFreeBaseApplication.getPreferences().putLong("ServiceReceiveByte", udpWrite)
            mTotalSentByte += tcpRead
            mTotalReceiveByte += tcpWrite
            /**
             * 处理上传下载计数
             */
            if (lastFlowCountNotificationTime == 0L) {
                // The five-minute window starts at the first traffic report.
                lastFlowCountNotificationTime = System.currentTimeMillis()
            }
            // 上传下载长度 5分钟清零一次
            if ((System.currentTimeMillis() - lastFlowCountNotificationTime) > (1000 * 60 * 5)) {
                // After five minutes the link info is refreshed in the background and the totals
                // and connect time start over; the window restarts on the next report.
                VpnTracer.trace()
                // 获取连接信息
                parseLinkInfo(falcon?.getLinkInfo()).subscribe({ linkInfo ->
                    mLinkInfo = linkInfo

                }, { throwable ->
                    mLinkInfo = null
                })
                mConnectStartTime = System.currentTimeMillis()
                mTotalReceiveByte = 0L
                mTotalSentByte = 0L
                lastFlowCountNotificationTime = 0L
            }
            if (mFlowCountTimeStamp == 0L || (System.currentTimeMillis() - mFlowCountTimeStamp) > (60 * 5 * 1000)) {
                mFlowCountTimeStamp = System.currentTimeMillis()
            }

            // The notification shows this call's TCP read and write values as upload and download.
            val upload = String.format(getString(R.string.notification_flow_up), formatBytes(tcpRead))
            val download = String.format(getString(R.string.notification_flow_donw), formatBytes(tcpWrite))
            val title = getString(R.string.Notification_title_connected)

            // Nothing is shown or broadcast before a state exists or after STOPPED.
            if (mState == null || mState === VPNStatus.STOPPED) {
                return
            }
            VpnNotification(this@ProxyService).update(title, "$upload $download")
            // 在主线程中通知 UI 更新
            mainHandler.post {
                // The broadcast passes tcpRead as rxBytes and tcpWrite as txBytes.
                broadcastTraffic(tcpRead, tcpWrite)
            }


        }

        // 在主线程中执行的流量广播
        private fun broadcastTraffic(rxBytes: Long, txBytes: Long) {
            // Sends the two byte counts to each client under the broadcast lock.
            callbackRL.lock()

            val count = callbacks.beginBroadcast()
            for (index in 0 until count) {

                val fcb: IProxyServiceCallback = callbacks.getBroadcastItem(index)
                try {
                    fcb.onVPNTrafficUpdated(rxBytes, txBytes)
                } catch (e: RemoteException) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                    e.printStackTrace()
                }
            }
            callbacks.finishBroadcast()
            callbackRL.unlock()
        }

    }
    private var protector: Protector = object : Protector {
        override fun localAddr(): String {
            return ""
        }

        // Falcon calls this for its own sockets; VpnService.protect keeps them off the tunnel, so
        // its traffic is not routed back into itself.
        override fun protectFd(fd: Int): Boolean {
            return protect(fd)
        }
    }
    /**
     * Falcon's events are handed to onFalconEvent, which records them off the calling thread.
     */
    private var events: Events = Events { state, info ->
        onFalconEvent(state, info)
    }


    /**
     * Each subscription registers one waiter and gets a single true, then completes, once Falcon
     * exists, or an error if the account load fails. Nothing happens until something subscribes.
     */
    private fun waitFalconInitAsync(): Observable<Boolean> {
        var beginTime = 0L
        return Observable.create<Boolean> { emitter: ObservableEmitter<Boolean> ->
            registerFalconWaiter(emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSubscribe {
                // The time is taken at subscription, so the logged usedTime covers the whole wait.
                beginTime = System.currentTimeMillis()
            }
            .doOnNext {
                logE(TAG, "ProxyService Life waitFalconInitAsync success: usedTime=${System.currentTimeMillis() - beginTime}")
            }
            .doOnError { throwable ->
                val msg = "ProxyService Life waitFalconInitAsync failed: usedTime=${System.currentTimeMillis() - beginTime}"
                logException(TAG, msg, throwable)
                FileLogger.writeError(msg, throwable)
            }

    }

    /**
     * Runs while holding the service's monitor, so two callers cannot both see falcon_initializing
     * as false and start two account loads.
     */
    @Synchronized
    private fun registerFalconWaiter(emitter: ObservableEmitter<Boolean>) {
        // Once Falcon is ready, callers go through immediately. Otherwise only the first caller
        // starts account loading, and later callers are queued until it ends. The drains below
        // hold the same lock, so no caller joins the list after it was drained.
        if (falcon_ready) {
            // Once Falcon exists, waiters complete at once on the subscribing thread.
            emitter.onNext(true)
            emitter.onComplete()
            return
        }

        // 防止重复初始化
        if (!falcon_initializing) {
            falcon_initializing = true
            mWaitingEmitterList.add(emitter)
            // The account load result itself is not used; only its success or failure matters.
            AccountRepository.getInstance()
                .loadAccount(true)
                .observeOn(Schedulers.io())
                .subscribe({ force ->
                    VpnTracer.trace()

                    // Falcon gets the protector, the callbacks, the tun controller and the event
                    // sink, all of which are fields of this service.
                    falcon = Falcon(
                        protector,
                        falconCallback,
                        tunController,
                        events
                    )

                    // Debug builds start Falcon at level 2, release builds at 0.
                    val isDebug = !ADFreeBaseApplication.getInstance().appConfig.isRelease
                    var logLevel = 2L
                    if (!isDebug) {
                        logLevel = 0L
                    }
                    falcon?.setLogLevel(logLevel)
                    // Set before the drain, so a caller arriving during the drain goes through the
                    // early return rather than joining the list.
                    falcon_ready = true
                    // 通知所有等待的观察者。
                    synchronized(this@ProxyService) {
                        for (e in mWaitingEmitterList) {
                            e.onNext(true)
                            e.onComplete()
                        }
                        // Clearing the list and falcon_initializing together lets a later waiter
                        // start a new load if one is ever needed.
                        mWaitingEmitterList.clear()
                        falcon_initializing = false
                    }
                }, { throwable ->
                    falcon_ready = false
                    // 出现错误时通知所有的emitter
                    synchronized(this@ProxyService) {
                        for (e in mWaitingEmitterList) {
                            // Waiters get the load error; the onComplete after onError is ignored
                            // by the RxJava emitter. Because falcon_initializing is reset, the
                            // next subscriber tries the load again.
                            e.onError(throwable)
                            e.onComplete()
                        }
                        mWaitingEmitterList.clear()
                        falcon_initializing = false
                    }
                })
            return
        }
        // A load is already running, so this waiter is released by its success or failure drain.
        mWaitingEmitterList.add(emitter)
    }

    private var tunController: TunController = object : TunController {

        // Packets do not pass through these methods; read always returns null and write does
        // nothing, because Falcon works from the file descriptor handed over by getAndroidTunFD.
        override fun read(client: Long): ByteArray? {
            return null
        }

        // Called by Falcon to build the tunnel: the given address with a /24 prefix, one DNS
        // server, a route for all IPv4 traffic and an MTU of 1500.
        override fun start(address: String, dns: String): Boolean {
            var isSuccess = false
            try {
                FileLogger.write("---------------VPN START")
                mTunFD = this@ProxyService.Builder()
                    .addAddress(address, 24)
                    .addDnsServer(dns)
                    .addRoute("0.0.0.0", 0)
                    .setMtu(1500)
                    .apply {
                        // The upstream network is known only once onApplicationReady or the
                        // listener has set networkState; the metered flag needs API 29.
                        networkState?.let { state ->
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                this.setUnderlyingNetworks(
                                    arrayOf(
                                        state.network
                                    )
                                )
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                this.setMetered(state.isMetered)
                            }
                        }
                    }
                    .establish()
                // establish returns null when the app is not prepared as the VPN, and that is
                // reported to Falcon as failure, as are exceptions.
                isSuccess = mTunFD != null
            } catch (e: Exception) {
                FileLogger.write("Start e: ${e.message}")
                isSuccess = false
            }
            return isSuccess
        }

        override fun getAndroidTunFD(): Long {
            // detachFd passes the raw descriptor to Falcon, so from then on the
            // ParcelFileDescriptor no longer closes it. With no tunnel the result is -1.
            return mTunFD?.detachFd()?.toLong() ?: -1L
        }

        override fun write(buffer: ByteArray?, client: Long) {
        }

        override fun stop(): Boolean {
            FileLogger.write("--------------------stop")
            return true
        }

    }

    /**
     * Builds either a full or a limits-only config, then starts Falcon or updates it and
     * broadcasts the result. The first time this succeeds in reaching Falcon it also sets the
     * alive limit.
     */
    private fun startFalcon(isOnlyUpdateLimit: Boolean, isUpdateConfig: Boolean) {
        waitFalconInitAsync()
            .flatMap { buildFalconConfigAsync(isOnlyUpdateLimit) }
            .subscribe({ config: String ->
                falconUpdateAsync(isUpdateConfig, isOnlyUpdateLimit, falcon, config)
                    .subscribe({ result ->
                        if (aliveLimitInSeconds == null) {
                            // The limit is taken from the config only while none is set; restarts
                            // and updates keep the remaining count.
                            aliveLimitInSeconds = mVPNConfig?.initAliveSeconds
                            val msg = "ProxyService Life start service Alive Time In Second: mAliveLimitInSeconds=$aliveLimitInSeconds"
                            logE(TAG, msg)
                            FileLogger.write(msg)
                        }
                        // Link info is read only after success; a failed start sends a blank link.
                        val linkInfo = if (result) falcon?.getLinkInfo() else ""
                        notifyStartResult(isUpdateConfig, result, linkInfo, null)
                    }, { throwable ->
                        notifyStartResult(isUpdateConfig, false, null, throwable.message)
                    })
            }, { })
    }

    private fun notifyStartResult(isUpdate: Boolean, isSuccess: Boolean, linkInfo: String?, error: String?) {
        // The broadcast runs on the main thread under the broadcast lock; null link info or error
        // text is sent as an empty string.
        mainHandler.post {
            callbackRL.lock()
            val count = callbacks.beginBroadcast()
            for (index in 0 until count) {
                val fcb: IProxyServiceCallback = callbacks.getBroadcastItem(index)
                try {
                    fcb.onStartProxyResult(isUpdate, isSuccess, linkInfo ?: "", error ?: "")
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
            callbacks.finishBroadcast()
            callbackRL.unlock()
        }
    }


    /**
     * 生成falcon的配置json
     */
    private fun buildFalconConfigAsync(isOnlyUpdateLimit: Boolean): Observable<String> {
        // Emits one JSON string and completes. The limit-only branch finishes on the spot; the
        // full branch waits for DNS servers and passes on their failure.
        return Observable.create<String> { emitter: ObservableEmitter<String> ->
            VpnTracer.trace()
            // A limit-only update recomputes trafficLimits and sends just the client limits. The full
            // config below reuses the last stored trafficLimits.
            if (isOnlyUpdateLimit) {
                trafficLimits = trafficLimit()
                val gsonBuilder = GsonBuilder()
                gsonBuilder.disableHtmlEscaping()
                val gson = gsonBuilder.create()
                emitter.onNext(
                    gson.toJson(
                        customConfig(
                            trafficLimits.first, trafficLimits.second
                        )
                    )
                )
                emitter.onComplete()
            } else {
                // The current country is read with "cn" passed in, and the same call decides the
                // default DNS servers.
                val country = DynamicConfigManager.getInstance().getCurrentCountry("cn")
                readDnsServersAsync()
                    .subscribe({ dns ->
                        val gsonBuilder = GsonBuilder()
                        gsonBuilder.disableHtmlEscaping()
                        val gson = gsonBuilder.create()
                        emitter.onNext(
                            gson.toJson(
                                localConfig(
                                    country, dns, trafficLimits.first, trafficLimits.second
                                )
                            )
                        )
                        emitter.onComplete()
                    }, { throwable ->
                        emitter.onError(throwable)
                        emitter.onComplete()
                    })
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnNext { json ->

            }
    }

    /**
     * The full config: account ids from AccountRepository, the chosen line under server, and under
     * client the country, the DNS servers and the stored limits.
     */
    private fun localConfig(country: String?, dns: List<String>, tcpLimit: Long, udpLimit: Long): Map<*, *> {
        return mapOf(
            // 配置账户信息: AccountRepository holds the account updateAccount sets in this process
            "account" to mapOf(
                "gid" to AccountRepository.getInstance().getGid().toString(),
                "rid" to AccountRepository.getInstance().getRid().toString()
            ),
            // 配置Server
            "server" to mapOf(
                "country" to mVPNConfig?.lineAreaCode,
                // 配置URL
                "url" to mapOf("hostname" to mVPNConfig?.token)
            ),
            // 配置Client
            "client" to mapOf(
                "country" to country,
                "dns" to dns,
                "tcplimit" to tcpLimit,
                "udplimit" to udpLimit
            )
        )
    }

    /**
     * Holds only the client limits, for updates that change nothing else.
     */
    private fun customConfig(tcpLimit: Long, udpLimit: Long): Map<*, *> {
        return mapOf(
            "client" to mapOf(
                "tcplimit" to tcpLimit,
                "udplimit" to udpLimit
            )
        )
    }


    /**
     * 获取dns服务器地址
     */
    private fun readDnsServersAsync(): Observable<List<String>> {
        // Emits the DNS list once, on the main thread. In smart mode, or with no config, it reads
        // the system servers and uses a fixed pair chosen by country when none come back; in
        // global mode the list is empty.
        return Observable.create<List<String>> { emitter: ObservableEmitter<List<String>> ->
            val dnsServerList = ArrayList<String>()
            if (mVPNConfig == null || mVPNConfig!!.isSmartMode) {
                val country = DynamicConfigManager.getInstance().getCurrentCountry("cn")
                val msg = "ProxyService Life readDnsServersAsync --- 智能分流: localCountry=${country}"
                FileLogger.write(msg)
                logE(TAG, msg)
                // A failed read falls back to the default servers, as an empty answer does.
                DnsReader.readDnsServers()
                    .onErrorReturnItem(emptyList())
                    .subscribe({ dns ->
                        if (dns == null || dns.isEmpty()) {
                            // "cn" is compared without regard to case, so a country code of CN
                            // gets the same pair.
                            if (country.equals("cn", ignoreCase = true)) {
                                dnsServerList.addAll(
                                    listOf("223.5.5.5", "223.6.6.6")
                                )
                                FileLogger.write("ProxyService Life readDnsServersAsync gain local dns fail set default dns cn")
                                logE(TAG, "ProxyService Life readDnsServersAsync gain local dns fail set default dns cn")
                            } else {
                                dnsServerList.addAll(
                                    listOf("9.9.9.9", "208.67.222.222")
                                )
                                FileLogger.write("ProxyService Life readDnsServersAsync gain local dns fail set default dns !cn")
                                logE(TAG, "ProxyService Life readDnsServersAsync gain local dns fail set default dns !cn")
                            }
                        } else {
                            // Servers read from the system are used as they are.
                            dnsServerList.addAll(dns)
                        }
                        emitter.onNext(dnsServerList)
                        emitter.onComplete()
                    }, { throwable: Throwable ->
                        emitter.onNext(dnsServerList)
                        emitter.onComplete()
                    })
            } else {
                FileLogger.write("ProxyService Life readDnsServersAsync --- 全局加速")
                logE(TAG, "ProxyService Life readDnsServersAsync --- 全局加速")
                // Global mode sends an empty DNS list.
                emitter.onNext(dnsServerList)
                emitter.onComplete()
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread() // 将结果返回到主线程
            )

    }


    /**
     * 获取流量限制
     */
    private fun trafficLimit(): Pair<Long, Long> {
        val tcpLimit: Long = 0
        val udpLimit: Long = 0
        // Both branches return the pair (0, 0), so any limit-only update sends tcplimit 0 and
        // udplimit 0.
        if (!mIsBoost && !isDefaultBoosting) {
            return Pair(tcpLimit, udpLimit)
        }
        return Pair(tcpLimit, udpLimit)
    }

    private fun unregisterListeners() {
        // Cancelling the Timer ends all further alive ticks; the next connect creates a new Timer.
        serviceAliveTimer?.cancel()
        NetworkListenerHelper.getInstance()
            .removeListener(networkListener)
    }

    /**
     * 更新或启动falcon的配置
     */
    private fun falconUpdateAsync(
        isUpdateConfig: Boolean, isOnlyUpdateLimit: Boolean,
        falcon: Falcon?, config: String,
    ): Observable<Boolean> {
        // Calls updateConfig for updates and start for fresh starts, treating a missing Falcon as
        // failure. It then refreshes link info and emits the Falcon result whatever the parse
        // outcome.
        return Observable.create<Boolean> { emitter: ObservableEmitter<Boolean> ->
            VpnTracer.trace()
            val msg = "ProxyService Life falcon Update: isUpdateConfig=${isUpdateConfig} isOnlyUpdateLimit=${isOnlyUpdateLimit} config=${config}"
            logE(TAG, msg)
            FileLogger.write(msg)
            var result: Boolean?
            if (isUpdateConfig) {
                result =
                    falcon?.updateConfig(config)
            } else {
                result =
                    falcon?.start(config)
            }
            if (result == null) {
                result = false
            }
            val isSuccess: Boolean = result
            // This log line is written whatever the result; the result is part of the text.
            val successMsg = "ProxyService Life falcon Update success: isUpdateConfig=${isUpdateConfig} isOnlyUpdateLimit=${isOnlyUpdateLimit} result=$isSuccess"
            logE(TAG, successMsg)
            FileLogger.write(successMsg)
            parseLinkInfo(this@ProxyService.falcon?.getLinkInfo())
                .subscribe({ linkInfo ->
                    mLinkInfo = linkInfo
                    emitter.onNext(isSuccess)
                    emitter.onComplete()
                }, { throwable ->
                    mLinkInfo = null
                    emitter.onNext(isSuccess)
                    emitter.onComplete()
                })
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnNext { updateResult ->
                if (isUpdateConfig) {
                    VpnTracer.trace()
                    // 存储连接时间戳
                    mConnectStartTime = System.currentTimeMillis()
                    // After a successful or failed update the connect time and counters start
                    // over, so traffic shown afterwards belongs to the new config.
                    mTotalReceiveByte = 0L
                    mTotalSentByte = 0L
                    lastFlowCountNotificationTime = 0L
                }
            }
    }


    /**
     *  解析连接信息，并保存其中的国家代码
     */
    private fun parseLinkInfo(config: String?): Observable<VpnLinkInfo> {
        // A null or empty string fails at once. Otherwise, parsing stores the client country (in
        // upper case) as the current country and the server country in preferences, before success
        // or failure is emitted.
        return Observable.create<VpnLinkInfo> { emitter: ObservableEmitter<VpnLinkInfo> ->
            if (config.isNullOrEmpty()) {
                emitter.onError(Exception("parse linkInfo failed: linkInfoStr=${config}"))
                emitter.onComplete()
                return@create
            }
            // Country codes are stored even when the parsed object is later used only for events.
            val linkInfo = VpnLinkInfo.parse(config)
            linkInfo?.let {
                it.clientInfo?.countryCode?.let { code ->
                    DynamicConfigManager.getInstance().setCurrentCountry(code.uppercase(Locale.getDefault()))
                }
                it.serverInfo?.countryCode?.let { code ->
                    ADFreeBaseApplication.getPreferences().putString("net_line_connect_country_code", code)
                }
            }
            // A parse that gives null is an error, so callers fall back to setting mLinkInfo to
            // null.
            if (linkInfo != null) {
                emitter.onNext(linkInfo)
                emitter.onComplete()
            } else {
                emitter.onError(Exception("parse linkInfo failed: linkInfoStr=${config}"))
                emitter.onComplete()
            }
        }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {

            }
            .doOnNext {

            }
            .doOnError {

            }

    }

    /**
     * Broadcasts the seconds left to each client on the main thread under the broadcast lock; it
     * is called on every tick while a limit exists.
     */
    private fun notifyTimerLeft(timeLeft: Long) {
        mainHandler.post(
            Runnable {
                callbackRL.lock()
                val count = callbacks.beginBroadcast()
                for (index in 0 until count) {
                    val fcb: IProxyServiceCallback = callbacks.getBroadcastItem(index)
                    try {
                        fcb.onVPNTimerLeftChanged(timeLeft)
                    } catch (e: RemoteException) {
                        // The RemoteCallbackList will take care of removing
                        // the dead object for us.
                        e.printStackTrace()
                    }
                }
                callbacks.finishBroadcast()
                callbackRL.unlock()
            })
    }

    /**
     * Called on every CONNECTED transition; it resets the countdown even when a boost was already
     * running.
     */
    private fun startDefaultBoost() {
        logE(TAG, "ProxyService Life DefaultBoost start Default Boosting")
        FileLogger.write("ProxyService Life DefaultBoost start Default Boosting")
        isDefaultBoosting = true
        mDefaultBoostTimeCount = mDefaultBoostDetectTime
    }

    /**
     * Ends the default boost only when the countdown has run out and no ad is showing. If the
     * service is connected without a user boost, it then pushes a limits-only update built with
     * the new flag.
     */
    private fun stopDefaultBoost() {
        logE(TAG, "ProxyService Life DefaultBoost stopping")
        if (mDefaultBoostTimeCount <= 0) {
            // An ad showing keeps boosting on; setADShowingNumber retries when the count changes.
            if (mCurrentADShowingNumber <= 0) {
                logE(TAG, "ProxyService Life DefaultBoost stop Default Boosting success: mState=$mState")
                isDefaultBoosting = false
                // 去除的时候在原来加速的基础上重新设置加速
                if (mState === VPNStatus.CONNECTED && !mIsBoost) {
                    waitFalconInitAsync()
                        .subscribe({
                            // A limits-only update (true, true) rebuilds trafficLimits with
                            // isDefaultBoosting now false.
                            startFalcon(true, true)
                        }, { throwable ->
                        })
                }
            } else {
                logE(TAG, "ProxyService Life DefaultBoost stop Default Boosting failed: have ad showing mCurrentADShowingNumber=$mCurrentADShowingNumber")
            }
        } else {
            // The countdown is still positive, so nothing changes yet.
            logE(TAG, "ProxyService Life DefaultBoost stop Default Boosting failed: have message in queue")
        }
    }

    private fun onWaitFalconInitFailed(throwable: Throwable?) {
        logE(TAG, "ProxyService Life waitFalconInitAsync failed")
        FileLogger.writeError("ProxyService Life waitFalconInitAsync failed", throwable)
    }


    private fun onApplicationReady() {
        // An empty stop style marks a new service life, so any earlier stop reason is cleared.
        ADFreeBaseApplication.getPreferences().putString("KEY_VPN_STOP_STYLE", "")
        // The current network is taken once so tunnel setup has a value before the first change
        // event; errors leave networkState null.
        NetworkListenerHelper.getInstance()
            .currentNetworkState()
            .subscribe({ state -> networkState = state }, { throwable: Throwable -> })
        NetworkListenerHelper.getInstance().addListener(networkListener)
        // Falcon creation starts here, so client calls that arrive later usually find it ready.
        waitFalconInitAsync()
            .subscribe({ accountUpdate ->
            }, { throwable -> onWaitFalconInitFailed(throwable)
            })
    }

    /**
     * Records Falcon events to Crashlytics on an io thread, so Falcon's calling thread is not
     * held; all errors are ignored.
     */
    private fun onFalconEvent(state: String?, info: String?) {
        Observable.create<Boolean> { emitter: ObservableEmitter<Boolean> ->
            // 在这里处理状态事件
            if (state.equals("writePermission", ignoreCase = true)) {
                // The writePermission state is recorded as a separate exception, even when info is
                // empty.
                FirebaseCrashlytics.getInstance().recordException(Throwable("writePermission"))
            }
            // Non-empty info is written to the file log and to Crashlytics as both a log line and
            // an exception.
            if (!TextUtils.isEmpty(info)) {
                try {
                    FileLogger.write("falcon crash: $info")
                    FirebaseCrashlytics.getInstance().log(info)
                    FirebaseCrashlytics.getInstance().recordException(Throwable(info))
                } catch (e: java.lang.Exception) {
                }
            }
            emitter.onNext(true)
            emitter.onComplete()
        }
            .subscribeOn(
                Schedulers.io()
            )
            .subscribe({ res ->

            }, { throwable ->

            })
    }

}
