/*
 * Runs the VPN proxy service's life cycle from the app side as one main-looper Handler singleton.
 * Starting goes startVpnService, network check, prepareConfig, then start and bind ProxyService;
 * onServiceConnected adopts the IProxyService binder, registers ProxyServiceCallback and calls
 * doProxyServiceStart. mState changes only in setState, which arms or cancels a 1500 ms check
 * message and has notifyStatus post a VpnStatusChanged on EventBus when the status differs from
 * the cached one. onMessageEvent hears those events and releases emitters parked by
 * startVpnObservable and stopVpnObservable. Stopping cancels the pending start step or calls stop
 * on the service; stopProxyServiceAsync unbinds, stops it and reports the session.
 */
package app.vpn.proxy.manager

import account.usecase.LogcatUploadUseCase
import account.usecase.SettingsUpdateUseCase
import account.usecase.LogFileUploadUseCase
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.DeadObjectException
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.R
import app.ads.DynamicConfigManager
import app.ads.ServiceLocator
import app.ads.auth.TokenManager
import app.bean.VpnLinkInfo
import app.model.VpnNodeInfo
import app.bean.VpnStartConfig
import app.country.StringUtils
import app.event.EventMessage
import app.event.EventType
import app.event.ExtendFinished
import app.event.VpnConfigLineChanged
import app.event.VpnConfigStreamModeChanged
import app.event.VpnProxyDealFailed
import app.event.VpnProxyDealFailedBecauseAd
import app.event.VpnProxyNeedUpgrade
import app.event.VpnStatusChanged
import app.event.VpnTimeLeftChanged
import app.perf.PerfReporter
import app.analytics.EventParams
import app.resources.AppDiagnostics
import app.resources.AppLog
import app.util.DisplayUtils
import app.resources.RemoteCallGuard
import app.resources.ServiceUtils
import app.util.AppStoreHelper
import app.util.AppVersionHelper
import app.resources.notification.NotificationUtils
import app.resources.notification.VpnNotificationBuilder
import app.stats.VpnConnectTracker
import app.vpn.dialog.VpnExtendDialog
import app.vpn.rx.DisposableUtils
import com.google.common.base.Strings
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.valtavo.logic.core.aidl.IProxyService
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNActionStopStyle
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.VPNStatusForLogic
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import com.valtavo.logic.core.bean.event.MessageAdShowOrHide
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import com.valtavo.logic.core.pages.home.HomeBaseActivity
import com.valtavo.logic.core.proxy.ProxyService
import com.valtavo.logic.core.util.NetworkListenerHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.DecimalFormat
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlin.math.log10
import kotlin.math.pow

/**
 * Extends a Handler bound to the main looper, so check message 1 is handled on the main thread
 * while the rest of the manager runs on io, EventBus background and main threads; the private
 * constructor leaves getInstance as the only way to build it.
 */
class ProxyServiceManager private constructor() : Handler(Looper.getMainLooper()) {
    /**
     * Binder proxy to the running ProxyService: set in onServiceConnected, set to null in
     * stopProxyServiceAsync. Every remote call goes through ?., so calls made while nothing is
     * bound are skipped rather than failing.
     */
    private var mProxyService: IProxyService? = null

    /**
     * Last start configuration: written from prepareConfig results by startVpnServiceReal and
     * updateVpnService, or rebuilt from the service's serialized copy when binding finds it
     * already CONNECTED. prepareConfig reuses its token unless forceRefresh is true, and
     * updateVpnService reuses its startStyle.
     */
    private var mVPNStartConfig: VpnStartConfig? = null

    /**
     * App-side VPN state; starts at STOPPED, is written only by setState, and is what the start
     * and stop guards, buildStatusInfo and isVpnConnected read.
     */
    private var mState = VPNStatus.STOPPED

    // 剩余的状态检查次数
    private var mRetryConnectTimes = 5

    /**
     * Holds the config-preparation subscription while it runs. stopVpnService treats a non-null,
     * not yet disposed value as a start still preparing config and cancels it there; both
     * subscriber branches set it back to null.
     */
    private var prepareConfigDisposable: Disposable? = null

    /**
     * Holds the network-check subscription from startVpnService until its result or error arrives;
     * stopVpnService uses it the same way to cancel a start that is still checking the network.
     */
    private var startVpnServiceCheckNetworkDisposable: Disposable? = null

    // 保存设置的日志等级, 直到 service 连接成功后应用到 mProxyService
    private var mVpnLogLevel: Long? = null

    /**
     * Last status built and posted by notifyStatus, returned by getVpnStatusInfo. notifyStatus
     * compares each new status with it to drop repeats and copies its status and logicStatus into
     * the new one's last fields.
     */
    private var mLogicStatus: VpnStatusChanged? = null

    /**
     * Set and read only through the companion accessors used by ProxyServiceCallback. While mState
     * is CONNECTING, a non-null value here or in startVpnObservableDisposable makes isVpnConnected
     * report true; stopVpnService disposes and clears both.
     */
    private var stopVpnObservableDisposable: Disposable? = null

    /**
     * Counterpart of stopVpnObservableDisposable, with the same accessors and the same effect on
     * isVpnConnected.
     */
    private var startVpnObservableDisposable: Disposable? = null

    /**
     * Set true by checkExtendAd and back to false on each STOPPED to CONNECTING event, so after
     * the first check the ON_VPN_TIME_LEFT_CHANGED handler stops starting new ones until the next
     * connection.
     */
    private var isExtendChecked = false
    /**
     * True from the start of updateVpnService until the update fails, finds the VPN not CONNECTED,
     * a STOPPED event arrives, or setUpdating clears it. While true, a further updateVpnService
     * call only sets updateConfigWhileUpdatingConfig.
     */
    private var isUpdatingConfig: Boolean = false
    private var updateConfigWhileUpdatingConfig: Boolean = false // 标记正在更新配置的时候再收到更新配置的请求
    /**
     * Last link info stored by parseLinkInfo, overwritten on each parse, with null when parsing
     * fails.
     */
    private var mLinkInfo: VpnLinkInfo? = null
    /**
     * Read and written only through getVpnNodeInfo and setVpnNodeInfo in the companion.
     */
    private var mVpnNodeInfo: VpnNodeInfo? = null

    companion object {
        /**
         * The single instance, created lazily by getInstance.
         */
        private var instance: ProxyServiceManager? = null

        // 格式化时间
        fun formatDuration(seconds: Long): String {
            if (seconds <= 0) {
                return "00:00:00"
            }

            // Example: 3725 seconds gives hours 1, minutes (3725 % 3600) / 60 = 2 and secs 3725 %
            // 60 = 5, formatted as 01:02:05.
            val hours = seconds / 3600
            val minutes = (seconds % 3600) / 60
            val secs = seconds % 60

            // 最大支持 99 小时
            val maxHours = if (hours > 99L) 99L else hours

            // Only hours are clamped: 360000 seconds is 100 hours, 0 minutes and 0 seconds, so it
            // prints 99:00:00; minutes and seconds keep their real values.
            return String.format("%02d:%02d:%02d", maxHours, minutes, secs)
        }

        // Created on the first call and never cleared, so it is never null.
        @Synchronized
        @JvmStatic
        fun getInstance(): ProxyServiceManager {
            // @Synchronized on the companion makes concurrent first calls create a single manager,
            // and with it a single EventBus registration from the init block.
            if (instance == null) {
                instance = ProxyServiceManager()
            }
            return instance!!
        }

        // ProxyServiceCallback's way to the manager's private state, one line each.
        internal fun getVpnState(m: ProxyServiceManager): VPNStatus = m.mState
        internal fun getStopDisposable(m: ProxyServiceManager): Disposable? = m.stopVpnObservableDisposable
        internal fun setStopDisposable(m: ProxyServiceManager, d: Disposable?) { m.stopVpnObservableDisposable = d }
        internal fun getStartDisposable(m: ProxyServiceManager): Disposable? = m.startVpnObservableDisposable
        internal fun setStartDisposable(m: ProxyServiceManager, d: Disposable?) { m.startVpnObservableDisposable = d }
        /**
         * Goes through setState, so a status set by the callback also resets the retry counter,
         * arms or cancels check message 1 and notifies listeners, like an internal change.
         */
        internal fun setStatusWithTag(m: ProxyServiceManager, tag: String, status: VPNStatus) = m.setState(tag, status)
        internal fun getVpnNodeInfo(m: ProxyServiceManager): VpnNodeInfo? = m.mVpnNodeInfo
        internal fun setVpnNodeInfo(m: ProxyServiceManager, info: VpnNodeInfo?) { m.mVpnNodeInfo = info }
        internal fun notifyStatusStatic(m: ProxyServiceManager, tag: String) = m.notifyStatus(tag)
        /**
         * Runs parseLinkInfo with its side effects: it updates the current country, replaces
         * mLinkInfo and may post VpnProxyNeedUpgrade.
         */
        internal fun linkInfoObservableOf(m: ProxyServiceManager, json: String): Observable<VpnLinkInfo> = m.parseLinkInfo(json)
        internal fun setUpdating(m: ProxyServiceManager, updating: Boolean) { m.isUpdatingConfig = updating }
        internal fun isPendingUpdate(m: ProxyServiceManager): Boolean = m.updateConfigWhileUpdatingConfig
        internal fun formatTrafficStatic(m: ProxyServiceManager, bytes: Long): String = m.formatTraffic(bytes)
        internal fun getProxyService(m: ProxyServiceManager): IProxyService? = m.mProxyService
        /**
         * Gives the callback the full teardown of stopProxyServiceAsync: unregister, unbind, stop
         * the service, set STOPPED and report the session.
         */
        internal fun stopServiceFromCallback(m: ProxyServiceManager) = m.stopProxyServiceAsync()
    }

    /**
     * Reports the previous service session once: if preferences hold a non-zero
     * StartServiceConnTime, the stored time, sent and received byte counts, stop style and
     * countries go to a Firebase Performance trace named VPN and a Service_Alive event, logcat is
     * uploaded, and the three numeric keys are removed so the next call finds nothing. Called when
     * binding finds no running service and after stopProxyServiceAsync tears the service down.
     */
    internal fun loadStartupState() {
        val sp = ADFreeBaseApplication.getPreferences()

        if (sp.contains("StartServiceConnTime")) {
            val startServiceConnTime = sp.getLong("StartServiceConnTime", 0L)
            if (startServiceConnTime != 0L) {
                // The stop style is read with an empty default; whatever fromValue makes of it is
                // passed to traceResultWord for the Result attribute, and KEY_VPN_STOP_STYLE
                // itself stays in preferences.
                val lastStopStyle = VPNActionStopStyle.fromValue(
                    sp.getString(
                        "KEY_VPN_STOP_STYLE",
                        ""
                    )
                )

                val sentByte = sp.getLong("ServiceSentByte", 0L)
                val receiveByte = sp.getLong("ServiceReceiveByte", 0L)

                val userCountry = DynamicConfigManager.getInstance().getCurrentCountry("-")

                val currentLineCountry =
                    sp.getString("net_line_connect_country_code", "")

                AppLog.d(
                    "ProxyServiceManager",
                    "ProxyService Life Manager upload Vpn Alive Status: lastTimer=$startServiceConnTime sentByte=$sentByte receiveByte=$receiveByte userCountry=$userCountry nodeCountryCode=$currentLineCountry vpnActionStopStyle=$lastStopStyle"
                )

                // firebase performance 仪表盘
                val trace: Trace = Firebase.performance.newTrace("VPN")
                trace.start()

                // A new trace starts each metric at zero, so incrementMetric here sets Duration,
                // Sent and Received to the stored values as they are.
                trace.incrementMetric("Duration", startServiceConnTime)
                trace.incrementMetric("Sent", sentByte)
                trace.incrementMetric("Received", receiveByte)

                trace.putAttribute(
                    "Result",
                    VPNActionStopStyle.traceResultWord(lastStopStyle)
                )

                // Country attributes are added only when present, upper-cased with the default
                // locale.
                if (currentLineCountry != null) {
                    trace.putAttribute("NodeCountry", currentLineCountry.uppercase(Locale.getDefault()))
                }

                if (userCountry != null) {
                    trace.putAttribute("UserCountry", userCountry.uppercase(Locale.getDefault()))
                }

                PerfReporter.report(trace)

                // 多上报一次logcat, 方便用于分析
                uploadLogcat()

                val params = EventParams()
                params.put("Time", startServiceConnTime)
                PerfReporter.report(params, 3, "Service_Alive")

                // Removed only after both reports, so a crash before this point leaves the keys
                // for the next call to report again.
                sp.remove("StartServiceConnTime")
                sp.remove("ServiceSentByte")
                sp.remove("ServiceReceiveByte")
            }
        }
    }

    /**
     * ============================= proxy ===========================
     */
    fun bindProxyService() {
        // service 仍在运行时重新绑定, 否则上报上次的存活数据
        val app = ADFreeBaseApplication.getInstance()
        // A service still running from earlier is bound with the same serviceConnection, so
        // onServiceConnected adopts its state, for example CONNECTED, instead of starting anew;
        // loadStartupState runs only when no service is running.
        if (ServiceUtils.isServiceRunning(app, ProxyService::class.java)) {
            app.bindService(
                Intent(app, ProxyService::class.java),
                serviceConnection,
                Context.BIND_AUTO_CREATE
            )
        } else {
            loadStartupState()
        }
    }

    // Called to process messages sent to this Handler.
    override fun handleMessage(msg: Message) {
        // Message 1 is the connect/stop check armed by setState for CONNECTING and STOPPING. Each
        // tick takes one from mRetryConnectTimes; while it stays above 0 and the state is still
        // CONNECTING or STOPPING, a status is posted and the next tick is queued 1500 ms on. From
        // the reset value 5, ticks leave 4, 3, 2 and 1 and requeue; the fifth leaves 0, posts once
        // more and stops, about 7.5 s after the last setState.
        super.handleMessage(msg)
        when (msg.what) {
            1 -> {
                // 检查 mProxyService 状态, 每隔 1500ms 检查一次
                if (mRetryConnectTimes > 0) {
                    mRetryConnectTimes--
                }
                if (mRetryConnectTimes <= 0) {
                    notifyStatus("24")
                } else if (mState == VPNStatus.CONNECTING || mState == VPNStatus.STOPPING) {
                    notifyStatus("26")
                    // Removes any queued check before queueing the next, so ticks don't pile up.
                    removeMessages(1)
                    this.sendEmptyMessageDelayed(
                        1,
                        1500L
                    )
                }
            }
        }
    }

    /**
     * Emits true at once when already CONNECTED. Otherwise it calls startVpnService and parks the
     * emitter in mConnectedListeners; onMessageEvent completes it with true on the next CONNECTED,
     * STOPPING or STOPPED event, so the true alone does not mean a connection was made. If
     * startVpnService returns early, the emitter waits for whatever status event comes next.
     */
    fun startVpnObservable(startStyle: VPNActionStartStyle): Observable<Boolean> {
        return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->

            if (mState == VPNStatus.CONNECTED) {

                emitter.onNext(true)
                emitter.onComplete()
            } else {

                startVpnService(startStyle)
                mConnectedListeners.add(emitter)
            }
        })
            .subscribeOn(Schedulers.io())
    }

    /**
     * 启动 vpn service
     */
    fun startVpnService(startStyle: VPNActionStartStyle) {
        // Outside the official channel the call returns before any state change or logging.
        if (!ADFreeBaseApplication.getInstance().isOfficialChannel) {
            return
        }

        AppLog.d(
            "ProxyServiceManager",
            "ProxyService Life Manager startVpnService startStyle=$startStyle"
        )

        // Only a STOPPED manager starts; a call while CONNECTING, CONNECTED or STOPPING is
        // ignored.
        if (mState != VPNStatus.STOPPED) {
            return
        }

        // CONNECTING is set before the network check so stopVpnService, which acts only on
        // CONNECTING or CONNECTED, can cancel the start during the check; it also arms check
        // message 1.
        setState("27", VPNStatus.CONNECTING)

        // 检查网络连接状态
        this.startVpnServiceCheckNetworkDisposable = NetworkListenerHelper.getInstance()
            .currentNetworkState().subscribe({ result ->
                startVpnServiceCheckNetworkDisposable?.dispose()
                this.startVpnServiceCheckNetworkDisposable = null
                // Clearing the field first means a later stopVpnService no longer takes this start
                // for one still checking the network.
                if (result.isAvailable()) {

                    startVpnServiceReal(startStyle)

                } else {
                    // No network: the attempt is recorded with result -1, a no-internet event is
                    // posted, and the state passes STOPPING then STOPPED, which releases any
                    // parked startVpnObservable emitters; the dialog is shown only when the
                    // boolean resource enables it.
                    VpnConnectTracker.markStart(startStyle)
                    VpnConnectTracker.markResult(startStyle, -1)
                    EventBus.getDefault().post(
                        EventMessage(EventType.ON_VPN_PROXY_DEAL_FAILED_BECAUSE_NO_INTERNET, "")
                    )
                    if (mState == VPNStatus.CONNECTING) {
                        setState("291", VPNStatus.STOPPING)
                    }
                    setState("301", VPNStatus.STOPPED)
                    if (ADFreeBaseApplication.getInstance().resources
                            .getBoolean(R.bool.is_show_error_dialog_because_no_internet)) {
                        showNoNetDialogAsync()
                    }
                }
            },
                { _ ->
                    startVpnServiceCheckNetworkDisposable?.dispose()
                    this.startVpnServiceCheckNetworkDisposable = null
                    // A failed network check does not block the start; it proceeds as if the
                    // network were available.
                    startVpnServiceReal(startStyle)
                })
    }

    private fun startVpnServiceReal(startStyle: VPNActionStartStyle) {
        // Second start step: prepare the config, then start ProxyService and bind to it. The
        // subscriber runs on io; onServiceConnected follows the bind and calls
        // doProxyServiceStart, which sends the config kept in mVPNStartConfig.
        prepareConfigDisposable = prepareConfig(startStyle, true)
            .observeOn(Schedulers.io())
            .subscribe({ vpnStartConfig ->
                prepareConfigDisposable?.dispose()
                prepareConfigDisposable = null
                mVPNStartConfig = vpnStartConfig

                // 通知可以创建并且通知权限已打开时才使用前台 service
                val isCalcNotificationSuccess = VpnNotificationBuilder(null).build("", "") != null
                val isOpenNotification = NotificationUtils.isNotificationEnabled()
                val useForegroundService = isCalcNotificationSuccess && isOpenNotification
                val message =
                    "ProxyService Life Manager startService and bindService: useForegroundService = $useForegroundService, isCalcNotificationSuccess=$isCalcNotificationSuccess, isOpenNotification=$isOpenNotification,"
                AppLog.d("ProxyServiceManager", message)
                AppDiagnostics.report(message)

                // The service is started as well as bound, so it keeps running after the app
                // unbinds, until it is stopped; useForegroundService picks how ServiceUtils starts
                // it.
                ServiceUtils.startService(
                    ADFreeBaseApplication.getInstance(),
                    ProxyService::class.java,
                    useForegroundService
                )
                ADFreeBaseApplication.getInstance().bindService(
                    Intent(ADFreeBaseApplication.getInstance(), ProxyService::class.java),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
                )
            }, {
                // No config (the token fetch failed): the start ends stopped.
                prepareConfigDisposable = null
                // Same STOPPING then STOPPED pair as a cancelled preparation in stopVpnService, so
                // listeners see the same sequence either way.
                setState("29", VPNStatus.STOPPING)
                setState("30", VPNStatus.STOPPED)
            })
    }

    /**
     * upload logcat
     */
    fun uploadLogcat() {
        // Fire-and-forget upload with force = false; both the result and any error are dropped.
        ServiceLocator.getInstance()
            .logcatUploadUseCase
            .execute(LogcatUploadUseCase.LogUploadRequest(force = false))
            .subscribe({ }, { })
    }

    /**
     * Third start step, reached from onServiceConnected inside its try block, so a RemoteException
     * from start ends in that block's catch.
     */
    private fun doProxyServiceStart() {
        AppLog.d("ProxyServiceManager", "ProxyService Life Manager doProxyServiceStart")

        // 如果在等待连接到 service 的过程中, 用户点击关闭.
        if (mState != VPNStatus.CONNECTING) {
            return
        }

        // Nothing is sent when no config is held; the state then stays CONNECTING until something
        // else changes it, while check message 1 keeps counting down.
        mVPNStartConfig?.let { config ->
            RemoteCallGuard.check()
            // Same argument list as updateVpnService's call except the last boolean, false here
            // and true there.
            mProxyService?.start(
                config.startStyle?.id,
                config.isSmartMode,
                config.token,
                config.protocol,
                config.lineAreaCode,
                config.initAliveSeconds,
                false,
                false
            )
        }
    }

    /**
     * Emits true at once when already STOPPED. Otherwise the emitter waits in mStoppedListeners
     * until onMessageEvent sees STOPPED, including when stopVpnService ignores the call because
     * the state is already STOPPING.
     */
    fun stopVpnObservable(vpnActionStyle: VPNActionStopStyle): Observable<Boolean> {
        return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->

            if (mState == VPNStatus.STOPPED) {

                emitter.onNext(true)
                emitter.onComplete()
            } else {

                // Parked before the stop: a stop during the network check or the config preparation
                // reaches STOPPED at once, on this thread.
                mStoppedListeners.add(emitter)
                stopVpnService(vpnActionStyle, false)
            }
        })
            .subscribeOn(Schedulers.io())
    }

    /**
     * 停止 vpn proxy service
     */
    fun stopVpnService(vpnActionStyle: VPNActionStopStyle, isStopBecauseTimeout: Boolean) {
        if (!ADFreeBaseApplication.getInstance().isOfficialChannel) {
            return
        }

        AppLog.d(
            "ProxyServiceManager",
            "ProxyService Life Manager stopVpnService isStopBecauseTimeout=$isStopBecauseTimeout"
        )

        // Only CONNECTING and CONNECTED are stoppable; STOPPING and STOPPED return here.
        if (mState != VPNStatus.CONNECTING && mState != VPNStatus.CONNECTED) {
            return
        }

        if (mState == VPNStatus.STOPPED) {
            return
        }

        // 还在检查网络
        if (startVpnServiceCheckNetworkDisposable != null && !startVpnServiceCheckNetworkDisposable!!.isDisposed) {

            AppLog.d(
                "ProxyServiceManager",
                "ProxyService Life Manager stopVpnService not Disposed: net check"
            )

            // Disposing drops the pending network result, so startVpnServiceReal is not reached
            // and no service is started or bound.
            startVpnServiceCheckNetworkDisposable?.dispose()
            startVpnServiceCheckNetworkDisposable = null


            // No service exists yet, so the state can go straight to STOPPED, through STOPPING
            // when it was CONNECTING.
            if (mState == VPNStatus.CONNECTING) {
                setState("291", VPNStatus.STOPPING)
            }
            setState("301", VPNStatus.STOPPED)
            return
        }

        // 还在准备配置
        if (prepareConfigDisposable != null && !prepareConfigDisposable!!.isDisposed) {

            AppLog.d(
                "ProxyServiceManager",
                "ProxyService Life Manager stopVpnService not Disposed: prepare config"
            )

            // Cancelling here means the config is not stored and the service is not started or
            // bound, so this path too ends in STOPPED at once.
            prepareConfigDisposable?.dispose()
            prepareConfigDisposable = null

            if (mState == VPNStatus.CONNECTING) {
                setState("29", VPNStatus.STOPPING)
            }
            setState("30", VPNStatus.STOPPED)
            return
        }

        AppLog.d("ProxyServiceManager", "ProxyService Life Manager stopVpnService mProxyService stop")

        // Past both checks the service has been started or bound. The stop call is sent only when
        // the cached status reports logicStatus VPN, which buildStatusInfo derives from
        // isVpnConnected; the callback's start and stop subscriptions are cancelled first.
        if (getVpnStatusInfo().logicStatus.isVpn()) {
            stopVpnObservableDisposable?.dispose()
            stopVpnObservableDisposable = null
            startVpnObservableDisposable?.dispose()
            startVpnObservableDisposable = null

            if (mState == VPNStatus.CONNECTING) {
                setState("32", VPNStatus.STOPPING)
            }

            try {
                RemoteCallGuard.check()
                mProxyService?.stop(vpnActionStyle.value)
            } catch (e: RemoteException) {
                AppLog.e("ProxyServiceManager", "ProxyService Life Manager stopVpnService error", e)
            }
        }

        // This path leaves the state at STOPPING, even when no stop was sent; STOPPED comes later,
        // for example from stopProxyServiceAsync.
        setState("33", VPNStatus.STOPPING)
    }

    fun updateVpnServiceNow() {
        // Forces a fresh token rather than reusing the one in mVPNStartConfig.
        updateVpnService(true)
    }

    /**
     * stop vpn proxy and firewall service
     */
    private fun stopProxyServiceAsync() {
        // Runs the teardown on io in this order: unregister serviceCallback while the binder is
        // still held, unbind, stop the service, drop the binder, set STOPPED, then report the
        // finished session through loadStartupState. The subscriber ignores both result and error.
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->

            AppLog.d("ProxyServiceManager", "ProxyService Life Manager onStopVpn")
            try {
                RemoteCallGuard.check()
                mProxyService?.unregisterCallback(serviceCallback)
            } catch (e: DeadObjectException) {
                AppLog.e(
                    "ProxyServiceManager",
                    "mProxyService?.unregisterCallback Unexpected Exception",
                    e
                )
                AppDiagnostics.report("mProxyService?.unregisterCallback Unexpected Exception", e)
            }

            try {
                ADFreeBaseApplication.getInstance().unbindService(serviceConnection)
            } catch (e: IllegalArgumentException) {
                // 该异常多数是发生在 binder 已经 unbind 过的情况
                AppLog.e(
                    "ProxyServiceManager",
                    "ProxyService Life Manager ADFreeBaseApplication.app.unbindService Unexpected Exception",
                    e
                )
                AppDiagnostics.report("ProxyService Life Manager ADFreeBaseApplication.app.unbindService Unexpected Exception", e)
            }

            // 停掉 service
            ServiceUtils.stopService(ADFreeBaseApplication.getInstance(), ProxyService::class.java)
            // Cleared before STOPPED is published, so code reacting to that event finds no binder
            // and its ?. remote calls do nothing.
            mProxyService = null

            setState("34", VPNStatus.STOPPED)

            // 这里去统计时间
            loadStartupState()

            emitter.onNext(true)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { })
    }

    /**
     * proxy service callback 的回调
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        // Runs on io: stores the binder as mProxyService, registers the callback, reapplies any
        // saved log level, then reconciles mState with the service's own state.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {


            Observable.create(ObservableOnSubscribe<Boolean> { emitter ->

                AppLog.d(
                    "ProxyServiceManager",
                    "ProxyService Life Manager onServiceConnected"
                )

                try {
                    RemoteCallGuard.check()
                    mProxyService = IProxyService.Stub.asInterface(service)
                    mProxyService?.registerCallback(serviceCallback)

                    mVpnLogLevel?.let { logLevel ->
                        mProxyService?.setLogLevel(logLevel)
                    }

                    // With a dead binder none of the reconciliation below runs, the emitter
                    // completes normally and mState keeps its last value.
                    if (mProxyService?.asBinder()?.isBinderAlive == true) {

                        AppLog.d(
                            "ProxyServiceManager",
                            "ProxyService Life Manager onServiceConnected mProxyService?.state=" + mProxyService?.state + " mState=" + mState + " "
                        )

                        // Service already CONNECTED, as after binding to one left running: config,
                        // stream mode and line area are restored from the service's serialized
                        // config, smart mode off meaning global stream mode and "00" standing in
                        // when no line area is known, and mState becomes CONNECTED.
                        if (mProxyService?.state == VPNStatus.CONNECTED.code) {
                            mVPNStartConfig = if (!Strings.isNullOrEmpty(mProxyService?.vpnStartConfig))
                                VpnStartConfig.deserialize(mProxyService?.vpnStartConfig) else null
                            DynamicConfigManager.getInstance().setGlobalStreamMode(
                                mVPNStartConfig?.let { !it.isSmartMode } ?: false, false)
                            DynamicConfigManager.getInstance().selectLineArea(
                                mVPNStartConfig?.lineAreaCode ?: "00", false)
                            setState("11", VPNStatus.CONNECTED)
                        }

                        // The user stopped while the bind was pending: teardown is posted 500 ms
                        // later on this main-looper Handler, and stopProxyServiceAsync then moves
                        // its own work to io.
                        if (mState == VPNStatus.STOPPING || mState == VPNStatus.STOPPED) {
                            AppLog.d(
                                "ProxyServiceManager",
                                "ProxyService Life Manager onServiceConnected and onStopVpn"
                            )
                            this@ProxyServiceManager.postDelayed({ stopProxyServiceAsync() }, 500L)
                            emitter.onNext(true)
                            emitter.onComplete()
                            return@ObservableOnSubscribe
                        }

                        // 以 service 的状态为主, service 还未开始时视为连接中.
                        val status = if (mProxyService?.state == VPNStatus.CONNECTING.code) {
                            VPNStatus.CONNECTING
                        } else {
                            // Any state code that getStatus does not map counts as STOPPED.
                            VPNStatus.getStatus(mProxyService?.state) ?: VPNStatus.STOPPED
                        }

                        setState("12", status)

                        // Starts only when the result is CONNECTING; a service already running
                        // keeps its session.
                        if (mState == VPNStatus.CONNECTING) {
                            AppLog.d(
                                "ProxyServiceManager",
                                "ProxyService Life Manager onServiceConnected and doProxyServiceStart"
                            )
                            doProxyServiceStart()
                        } else {
                            AppLog.d(
                                "ProxyServiceManager",
                                "ProxyService Life Manager onServiceConnected and ProxyService have been start"
                            )
                        }
                    }

                    emitter.onNext(true)
                    emitter.onComplete()
                } catch (e: RemoteException) {
                    // The error reaches an empty handler, so a failed connection only leaves a log
                    // and a report; mState keeps whatever it held.
                    AppLog.e("ProxyServiceManager", "on service connected exception", e)
                    AppDiagnostics.report("on service connected exception", e)
                    emitter.onError(e)
                    emitter.onComplete()
                }
            })
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { })
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // 服务在后台被系统杀死时会被触发
            AppLog.d(
                "ProxyServiceManager",
                "ProxyService Life Manager onServiceDisconnected"
            )

            // A service lost while not STOPPED triggers the full teardown, which ends in STOPPED
            // and releases waiting stop listeners.
            if (mState != VPNStatus.STOPPED) {
                stopProxyServiceAsync()
            }
        }
    }

    /**
     * Registered with each new binder in onServiceConnected and unregistered in
     * stopProxyServiceAsync; it reaches the manager's private state through the companion
     * accessors.
     */
    private val serviceCallback = ProxyServiceCallback(this)

    init {
        // Registers at construction, so onMessageEvent receives events, including this manager's
        // own status posts, from the first getInstance call.
        EventBus.getDefault().register(this)
    }

    // 用户展示广告的列表
    private val mMapAdShow: ConcurrentMap<String, MessageAdShowOrHide.AdShowData> = ConcurrentHashMap()

    /**
     * Emitters from startVpnObservable, added on io threads and completed on EventBus background
     * threads. Collections.synchronizedList guards single calls, but iteration still needs the
     * explicit synchronized(mConnectedListeners) blocks in onMessageEvent.
     */
    private val mConnectedListeners: MutableList<ObservableEmitter<Boolean>> =
        Collections.synchronizedList(ArrayList<ObservableEmitter<Boolean>>())

    /**
     * Emitters from stopVpnObservable, released only by a STOPPED event, with the same locking
     * rule.
     */
    private val mStoppedListeners: MutableList<ObservableEmitter<Boolean>> =
        Collections.synchronizedList(ArrayList<ObservableEmitter<Boolean>>())

    /**
     * 上传 vpn 连接错误日志
     */
    fun uploadConnectErrorLog() {
        // Reads the auto_log_id preference as a JSON string list; only when it lists
        // vpn_connect_error_log and no log is marked uploaded does it prepare the log file and
        // upload it. A value that is not a JSON string array makes fromJson throw out of this
        // method.
        val type = object : TypeToken<List<String>>() {}.type
        val autoLogIds = ADFreeBaseApplication.getPreferences().getString("auto_log_id", "")
        val autoLogIdList: List<String> = if (!Strings.isNullOrEmpty(autoLogIds)) {
            GsonBuilder().apply { disableHtmlEscaping() }.create().fromJson<List<String>>(autoLogIds, type)
        } else {
            emptyList()
        }
        if (!autoLogIdList.contains("vpn_connect_error_log")) {
            return
        }

        val currentAutoLogIds = ADFreeBaseApplication.getPreferences().getString("auto_log_id", "")
        val currentAutoLogIdList: List<String> = if (!Strings.isNullOrEmpty(currentAutoLogIds)) {
            GsonBuilder().apply { disableHtmlEscaping() }.create().fromJson<List<String>>(currentAutoLogIds, type)
        } else {
            emptyList()
        }
        // The uploaded flag allows one upload until it is reset: success sets it true, an error
        // sets it false so the next failure event tries again.
        if (currentAutoLogIdList.contains("vpn_connect_error_log") && !AppDiagnostics.isLogUploaded()) {
            AppDiagnostics.prepareLogFile()
            ServiceLocator.getInstance()
                .logFileUploadUseCase
                .execute(LogFileUploadUseCase.UploadRequest(AppDiagnostics.getLogFile()?.path ?: "", "vpn_connect_error_log"))
                .doOnNext { AppDiagnostics.setLogUploaded(true) }
                .doOnError { AppDiagnostics.setLogUploaded(false) }
                .subscribe({ }, { })
        }
    }

    fun checkExtendAd() {
        // Waits 50 ms on io, then on the main thread marks the extend check done and runs
        // checkVPNConnectStatusAndTipForExtend, which shows a dialog and so needs the main thread.
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            Thread.sleep(50L)
            emitter.onNext(true)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                isExtendChecked = true
                checkVPNConnectStatusAndTipForExtend()
            }, { })
    }

    /**
     * 剩余时长不足时弹出延长时长的弹窗
     */
    fun checkVPNConnectStatusAndTipForExtend() {
        // Reads the cached status, so nothing happens unless the last posted status is CONNECTED.
        // The remaining seconds are fetched off the main thread and compared on it with the
        // configured threshold: with a threshold of 600, 120 seconds left opens the dialog and 900
        // seconds posts ExtendFinished at once.
        if (getVpnStatusInfo().status == VPNStatus.CONNECTED) {
            getServiceAliveLimitAsync().subscribe({ serviceAliveLimitInSeconds ->
                if (serviceAliveLimitInSeconds < DynamicConfigManager.getInstance().getExtendTipThresholdSeconds()) {
                    val activity =
                        ADFreeBaseApplication.getInstance().currentActivityRef.get()
                    // The dialog needs a live HomeBaseActivity; any other current activity gets
                    // ExtendFinished straight away.
                    if (activity is HomeBaseActivity && activity.isAlive()) {
                        val dialog = VpnExtendDialog(activity, object : VpnExtendDialog.Callback {
                            override fun onCancelClick() {
                                // Declining shows the simple link ad; ExtendFinished is posted
                                // when it starts showing or fails, and no other step posts it.
                                FreeAdsManager.getInstance()
                                    .showAd(AdPosition.LINK_SIMPLE, true)
                                    .subscribe({ result ->
                                        if (result.first == AdShowStep.START_SHOW) {
                                            EventBus.getDefault().post(ExtendFinished())
                                        }
                                    }, {
                                        EventBus.getDefault().post(ExtendFinished())
                                    })
                            }

                            override fun onExtendClick() {
                                // Accepting runs the rewarded ad flow; ExtendFinished follows the
                                // same rule, on START_SHOW or on error.
                                extendByRewardAd().subscribe({ step ->
                                    if (step == AdShowStep.START_SHOW) {
                                        EventBus.getDefault().post(ExtendFinished())
                                    }
                                }, {
                                    EventBus.getDefault().post(ExtendFinished())
                                })
                            }
                        })
                        activity.addDialog(dialog)
                        dialog.show()
                    } else {
                        EventBus.getDefault().post(ExtendFinished())
                    }
                } else {
                    AppDiagnostics.report("execCheckVPNConnectStatusAndTipForExtend failed because no need show extend dialog")
                    EventBus.getDefault().post(ExtendFinished())
                }
            }, { })
        }
    }

    /**
     * 展示激励广告, 获得奖励后延长连接时长
     */
    fun extendByRewardAd(): Observable<AdShowStep> {
        // Subscribed and observed on the main thread because the ad is shown over the current
        // activity. Each ad step is forwarded as it comes, and the ad stream's completion
        // completes this one.
        return Observable.create(ObservableOnSubscribe<AdShowStep> { emitter ->
            val activity =
                ADFreeBaseApplication.getInstance().currentActivityRef.get()
            if (activity is HomeBaseActivity && activity.isAlive()) {
                val disposable = FreeAdsManager.getInstance()
                    .showRewardedAd(AdPosition.LINK_EXTEND)
                    .subscribe({ result ->
                        if (result.first == AdShowStep.REWARD_EARNED) {
                            // The reward adds getVpnStepDuration seconds only while the cached
                            // status is still CONNECTED; the addition's result and error are
                            // dropped.
                            if (getVpnStatusInfo().status == VPNStatus.CONNECTED) {
                                addServiceAliveLimitAsync(DynamicConfigManager.getInstance().getVpnStepDuration())
                                    .subscribe({ }, { })
                            }
                        } else if (result.first == AdShowStep.FINISH_SHOW && result.second) {
                            // A finished show whose second value is true gets the success toast.
                            showToast(
                                ADFreeBaseApplication.getInstance().resources
                                    .getString(R.string.extend_vpn_connect_success_tip)
                            )
                        }
                        emitter.onNext(result.first)
                    }, { throwable ->
                        showToast(
                            ADFreeBaseApplication.getInstance().resources
                                .getString(R.string.extend_vpn_connect_failed_tip)
                        )
                        emitter.onError(throwable)
                        emitter.onComplete()
                    }, {
                        emitter.onComplete()
                    })
                // The ad subscription is added to the activity's disposables.
                DisposableUtils.addTo(disposable, activity.disposables)
            } else {
                // Without a live HomeBaseActivity the observable fails at once and no ad is
                // requested.
                emitter.onError(Exception("can not find activity to show ad"))
                emitter.onComplete()
            }
        })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getUpperCountryCode(): String {
        // Examples: selected area "jp" while connected gives "JP"; selected "00" while connected
        // gives the stored net_line_connect_country_code upper-cased, or "-" if none is stored;
        // anything while not connected gives "-". Connected here means isVpnConnected.
        var country: String? = DynamicConfigManager.getInstance().getSelectedLineArea()
        if (isVpnConnected()) {
            if (country == "00") {
                country = ADFreeBaseApplication.getPreferences().getString(
                    "net_line_connect_country_code",
                    ""
                )
                if (country == null || Strings.isNullOrEmpty(country)) {
                    country = "-"
                }
            }
        } else {
            country = "-"
        }
        return country!!.uppercase(Locale.getDefault())
    }

    fun updateVpnService(forceRefresh: Boolean) {
        // Coalesces requests: a call during an update is recorded in
        // updateConfigWhileUpdatingConfig instead of running a second update alongside.
        if (isUpdatingConfig) {
            AppLog.d(
                "ProxyServiceManager",
                "ProxyService Life Manager updateVpnService cancel: because now is updating"
            )
            updateConfigWhileUpdatingConfig = true
            return
        }
        isUpdatingConfig = true
        updateConfigWhileUpdatingConfig = false
        // Keeps the start style of the last config, AUTO when there is none.
        prepareConfig(mVPNStartConfig?.startStyle ?: VPNActionStartStyle.AUTO, forceRefresh)
            .observeOn(Schedulers.io())
            .subscribe({ vpnStartConfig ->
                mVPNStartConfig = vpnStartConfig
                // Only a CONNECTED service is restarted with the new config; isUpdatingConfig
                // stays true on this path and is cleared elsewhere, through setUpdating or a
                // STOPPED event.
                if (mState == VPNStatus.CONNECTED) {
                    val message = "ProxyService Life Manager updateVpnService start: mState=$mState"
                    AppLog.d("ProxyServiceManager", message)
                    AppDiagnostics.report(message)
                    mVPNStartConfig?.let { config ->
                        RemoteCallGuard.check()
                        mProxyService?.start(
                            config.startStyle?.id,
                            config.isSmartMode,
                            config.token,
                            config.protocol,
                            config.lineAreaCode,
                            config.initAliveSeconds,
                            false,
                            true
                        )
                    }
                } else {
                    val message =
                        "ProxyService Life Manager updateVpnService failed: mState=$mState current vpn status can not update config"
                    AppLog.d("ProxyServiceManager", message)
                    AppDiagnostics.report(message)
                    // Not connected: the update is marked pending, so the next CONNECTED event in
                    // onMessageEvent runs updateVpnServiceNow again. For example, a line change
                    // while CONNECTING lands here, then the later CONNECTED event applies it.
                    isUpdatingConfig = false
                    updateConfigWhileUpdatingConfig = true
                }
            }, { throwable ->
                AppLog.e("ProxyServiceManager", "ProxyService Life Manager updateVpnService failed", throwable)
                AppDiagnostics.report("ProxyService Life Manager updateVpnService failed")
                // A failed preparation clears both flags, so a request that arrived during it is
                // dropped rather than retried.
                isUpdatingConfig = false
                updateConfigWhileUpdatingConfig = false
            })
    }

    /**
     * 生成 vpn 启动配置, forceRefresh 为 false 时复用上次的 token
     */
    fun prepareConfig(startStyle: VPNActionStartStyle, forceRefresh: Boolean): Observable<VpnStartConfig> {
        // Built on io and delivered on the main thread; startVpnServiceReal and updateVpnService
        // then switch their subscribers to io.
        return Observable.create(ObservableOnSubscribe<VpnStartConfig> { emitter ->
            val selectCountry = DynamicConfigManager.getInstance().getSelectedLineArea()
            // Stores the chosen line country before any token work: an empty string for auto
            // ("00"), else the code. buildStatusInfo, getUpperCountryCode and loadStartupState
            // read this key.
            if (selectCountry == "00") {
                ADFreeBaseApplication.getPreferences().putString("net_line_connect_country_code", "")
            } else {
                ADFreeBaseApplication.getPreferences().putString("net_line_connect_country_code", selectCountry)
            }
            // Smart mode is the inverse of global stream mode; the protocol is "falcon" in both
            // branches.
            val isSmartMode = !DynamicConfigManager.getInstance().isGlobalStreamMode
            // With a held token and forceRefresh false no fetch is made; otherwise TokenManager
            // supplies one, a null token becoming an empty string, and a fetch error becomes this
            // observable's error.
            if (!Strings.isNullOrEmpty(mVPNStartConfig?.token) && !forceRefresh) {
                val token = mVPNStartConfig?.token ?: ""
                val initAliveSeconds = DynamicConfigManager.getInstance().getInitAliveSeconds()
                emitter.onNext(
                    VpnStartConfig(startStyle, null, isSmartMode, token, "falcon", selectCountry, initAliveSeconds)
                )
                emitter.onComplete()
            } else {
                TokenManager.getInstance().fetchToken().subscribe({ token ->
                    val vpnConfig = VpnStartConfig(
                        startStyle, null, isSmartMode, token ?: "", "falcon", selectCountry,
                        DynamicConfigManager.getInstance().getInitAliveSeconds()
                    )
                    emitter.onNext(vpnConfig)
                    emitter.onComplete()
                }, { throwable ->
                    emitter.onError(throwable)
                    emitter.onComplete()
                })
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getVpnStatusInfo(): VpnStatusChanged {
        // Builds a status tagged 01 on first use; afterwards returns the cached status, which
        // reflects mState and the other fields as of the last notifyStatus call.
        if (mLogicStatus == null) {
            mLogicStatus = buildStatusInfo("01")
        }
        return mLogicStatus ?: buildStatusInfo("02")
    }

    fun updateAccount(gid: String, rid: String) {
        // Forwards the two ids to the service on io; the result and any error are dropped.
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            mProxyService?.updateAccount(gid, rid)
            emitter.onNext(true)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
            .subscribe({ }, { })
    }

    /** The ad position the extend button shows its rewarded ad at. */
    fun getExtendTarget(): AdPosition = AdPosition.LINK_EXTEND

    /** The type of the network read last ("TYPE_WIFI", "TYPE_MOBILE", …), "-" before any. */
    fun currentNetworkTypeName(): String = NetworkListenerHelper.getInstance().lastState?.typeName ?: "-"

    fun isVpnConnected(): Boolean {
        // CONNECTING counts as connected once the callback holds a start or stop subscription.
        // This decides logicStatus in buildStatusInfo, whether queryLinkInfo asks the service and
        // whether getUpperCountryCode reports a country.
        return VPNStatus.CONNECTED == mState || (VPNStatus.CONNECTING == mState && (stopVpnObservableDisposable != null || startVpnObservableDisposable != null))
    }

    fun getAliveLimitSeconds(): Long {
        // Reads the service's remaining seconds on the calling thread; 0 when nothing is bound or
        // the call throws, with the exception's message reported.
        try {
            return mProxyService?.serviceAliveLimitInSeconds ?: 0
        } catch (e: Exception) {
            AppDiagnostics.report("e: ${e.message}")
        }
        return 0
    }

    fun getServiceAliveLimitAsync(): Observable<Long> {
        // Same read as getAliveLimitSeconds, on io and delivered on main; a failure is logged and
        // reported by doOnError and still reaches the subscriber as an error.
        return Observable.create(ObservableOnSubscribe<Long> { emitter ->
            try {
                RemoteCallGuard.check()
                emitter.onNext(mProxyService?.serviceAliveLimitInSeconds ?: 0L)
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
                emitter.onComplete()
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { throwable ->
                AppLog.e(
                    "ProxyServiceManager",
                    "ProxyService Life Manager getServiceAliveLimitInSecondsAsync Error",
                    throwable
                )
                AppDiagnostics.report("ProxyService Life Manager getServiceAliveLimitInSecondsAsync Error", throwable)
            }
    }

    fun addServiceAliveLimitAsync(seconds: Long): Observable<Boolean> {
        // Asks the service to add the given seconds on io, delivered on main; errors are logged
        // and reported, then passed on.
        return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            try {
                RemoteCallGuard.check()
                mProxyService?.addServiceAliveLimitInSeconds(seconds)
                emitter.onNext(true)
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
                emitter.onComplete()
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { throwable ->
                AppLog.e(
                    "ProxyServiceManager",
                    "ProxyService Life Manager addServiceAliveLimitInSeconds Error",
                    throwable
                )
                AppDiagnostics.report("ProxyService Life Manager addServiceAliveLimitInSeconds Error", throwable)
            }
    }

    /**
     * EventBus
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(it: EventMessage) {
        // Handles this manager's own status posts and app events. BACKGROUND mode delivers on the
        // posting thread when that is not the main thread, else on an EventBus background thread,
        // so this code runs off the main thread.
        if (it.type == EventType.ON_VPN_STATUS_CHANGED) {
            val messageVpnStatus = it as VpnStatusChanged
            AppLog.d(
                "xxxxxxxxxxxxx",
                "xxxxxxxxxxxxxxxxxxx messageVpnStatus=$messageVpnStatus"
            )

            when (messageVpnStatus.status) {
                VPNStatus.CONNECTING -> {
                    // Only a fresh start, STOPPED to CONNECTING, resets the extend flags and the
                    // manual-connect marker; CONNECTING after any other state leaves them.
                    if (messageVpnStatus.lastStatus == VPNStatus.STOPPED) {
                        ADFreeBaseApplication.getPreferences().putBoolean("KEY_VPN_EXTEND_COMMON_DONE", false)
                        isExtendChecked = false

                        // 每一次用户重新触发连接的时候，重置该标记位！！
                        ADFreeBaseApplication.getPreferences().putString(
                            "manual_disconnect_sdk",
                            "manualConnect"
                        )
                    }
                }
                VPNStatus.CONNECTED -> {
                    // Acts once per entry into CONNECTED: the first success time is stored only
                    // while its key is still 0, parked start emitters are completed, a pending
                    // config update is run and the settings update is triggered.
                    if (messageVpnStatus.lastStatus != messageVpnStatus.status) {

                        if (ADFreeBaseApplication.getPreferences().getLong(
                                "first_connected_succeed_tip",
                                0L
                            ) == 0L
                        ) {
                            ADFreeBaseApplication.getPreferences().putLong(
                                "first_connected_succeed_tip",
                                System.currentTimeMillis()
                            )
                            ADFreeBaseApplication.getPreferences().putBoolean("First_Conn_VPN_Success", true)
                        }

                        // 重置
                        synchronized(mConnectedListeners) {
                            val iterator: MutableIterator<ObservableEmitter<Boolean>> =
                                mConnectedListeners.iterator()
                            while (iterator.hasNext()) {
                                val listener: ObservableEmitter<Boolean> = iterator.next()
                                listener.onNext(true)
                                listener.onComplete()
                            }
                        }

                        mConnectedListeners.clear()

                        // Applies an update that arrived while not yet connected, as recorded by
                        // updateVpnService.
                        if (updateConfigWhileUpdatingConfig) {
                            updateVpnServiceNow()
                        }

                        ServiceLocator.getInstance()
                            .settingsUpdateUseCase
                            .execute(SettingsUpdateUseCase.UpdateRequest(true))
                            .subscribe({ }, { })
                    }
                }
                // A stop also releases start emitters, with true, so startVpnObservable
                // subscribers are not left waiting.
                VPNStatus.STOPPING -> {
                    synchronized(mConnectedListeners) {
                        val iterator: MutableIterator<ObservableEmitter<Boolean>> =
                            mConnectedListeners.iterator()
                        while (iterator.hasNext()) {
                            val listener: ObservableEmitter<Boolean> = iterator.next()
                            listener.onNext(true)
                            listener.onComplete()
                        }
                    }

                    mConnectedListeners.clear()
                }
                VPNStatus.STOPPED -> {
                    // STOPPED clears both update flags, so a pending update does not carry into
                    // the next connection, and releases every parked stop and start emitter.
                    ADFreeBaseApplication.getPreferences().putString(
                        "manual_disconnect_sdk",
                        "manualDisconnect"
                    )

                    isUpdatingConfig = false
                    updateConfigWhileUpdatingConfig = false
                    // 重置
                    synchronized(mStoppedListeners) {
                        val iterator: MutableIterator<ObservableEmitter<Boolean>> =
                            mStoppedListeners.iterator()
                        while (iterator.hasNext()) {
                            val listener: ObservableEmitter<Boolean> = iterator.next()
                            listener.onNext(true)
                            listener.onComplete()
                        }
                    }

                    mStoppedListeners.clear()

                    synchronized(mConnectedListeners) {
                        val iterator: MutableIterator<ObservableEmitter<Boolean>> =
                            mConnectedListeners.iterator()
                        while (iterator.hasNext()) {
                            val listener: ObservableEmitter<Boolean> = iterator.next()
                            listener.onNext(true)
                            listener.onComplete()
                        }
                    }

                    mConnectedListeners.clear()
                }
                else -> {}
            }

        } else if (it.type == EventType.ON_VPN_PROXY_DEAL_FAILED) {
            val messageVpnProxyDealFailed = it as VpnProxyDealFailed
            val errorCode = messageVpnProxyDealFailed.errorCode
            // Codes 100, 101 and 102 trigger nothing. Every other code runs
            // uploadConnectErrorLog.
            if (errorCode != 100 && errorCode != 101 && errorCode != 102) {

                if (errorCode == 107 || errorCode == 108) {
                    uploadConnectErrorLog()
                } else if (errorCode in 103..106) {
                    uploadConnectErrorLog()
                } else {
                    uploadConnectErrorLog()
                }
            }

        } else if (it.type == EventType.ON_AD_SHOW_OR_HIDE) {
            val event: MessageAdShowOrHide = it as MessageAdShowOrHide
            // Ads are keyed by ad unit id, so a repeated SHOW for one unit counts once. After SHOW
            // a, SHOW b and HIDE a the map holds one entry and the service is told 1, from io,
            // with errors dropped.
            if (event.adShowType == MessageAdShowOrHide.AdShowType.SHOW) {
                mMapAdShow[event.adShowData.adUnitId] = event.adShowData
            } else {
                mMapAdShow.remove(event.adShowData.adUnitId)
            }

            // 通知 service 正在展示的广告数量.
            Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
                try {
                    RemoteCallGuard.check()
                    mProxyService?.setADShowingNumber(mMapAdShow.size)
                    emitter.onNext(true)
                    emitter.onComplete()
                } catch (e: RemoteException) {
                    emitter.onError(e)
                    emitter.onComplete()
                }
            }).subscribeOn(Schedulers.io())
                .subscribe({ }, { })
        } else if (it.type == EventType.ON_VPN_CONFIG_LINE_CHANGED) {
            val messageVpnConfigLineChanged: VpnConfigLineChanged = it as VpnConfigLineChanged
            // A line change matters only while CONNECTED or CONNECTING: a toast when enabled, then
            // a forced config update; notifyStatus runs in every case so the status carries the
            // new line.
            if (getVpnStatusInfo().status == VPNStatus.CONNECTED || getVpnStatusInfo().status == VPNStatus.CONNECTING) {
                if (messageVpnConfigLineChanged.enabled) {
                    // Auto selection, "00", names the auto option in the toast; any other code is
                    // shown by its line area name.
                    val toastTip = if (it.data == "00") {
                        String.format(
                            ADFreeBaseApplication.getInstance().getString(
                                R.string.toast_loc_country_chg),
                            ADFreeBaseApplication.getInstance().getString(
                                R.string.main_node_auto_offline)
                        )
                    } else {
                        String.format(
                            ADFreeBaseApplication.getInstance().getString(
                                R.string.toast_loc_country_chg),
                            StringUtils.lineAreaName(
                                ADFreeBaseApplication.getInstance(),
                                it.data
                            )
                        )
                    }

                    showToastAsync(
                        toastTip,
                        3000,
                        true
                    )
                }
                updateVpnServiceNow()
            }

            notifyStatus("23")
        } else if (it.type == EventType.ON_VPN_CONFIG_STREAM_MODE_CHANGED) {
            val messageVpnConfigStreamModeChanged: VpnConfigStreamModeChanged = it as VpnConfigStreamModeChanged
            if (messageVpnConfigStreamModeChanged.enabled) {
                // The toast follows the mode now in effect, global or smart.
                if (DynamicConfigManager.getInstance().isGlobalStreamMode) {
                    showToastAsync(
                        ADFreeBaseApplication.getInstance().getString(R.string.toast_loc_global),
                        3000,
                        true)
                } else {
                    showToastAsync(
                        ADFreeBaseApplication.getInstance().getString(R.string.toast_loc_smart),
                        3000,
                        true)
                }
            }

            if (getVpnStatusInfo().status == VPNStatus.CONNECTED || getVpnStatusInfo().status == VPNStatus.CONNECTING) {
                updateVpnServiceNow()
            }
            notifyStatus("25")
        } else if (it.type == EventType.ON_APP_INIT_SUCCESS) {
            // After app init buildStatusInfo can fill in line details gated by isLineConfigReady,
            // so the status is rebuilt and posted if it changed.
            notifyStatus("325")
        } else if (it.type == EventType.ON_VPN_TIME_LEFT_CHANGED) {
            // Time running low: the extend dialog is offered once per connection.
            if (!isExtendChecked && (it as VpnTimeLeftChanged).timeLeft < DynamicConfigManager.getInstance().getExtendTipThresholdSeconds()) {
                checkExtendAd()
            }
        }
    }

    private fun setState(from: String, status: VPNStatus) {
        // Every accepted status resets mRetryConnectTimes to 5. CONNECTING and STOPPING queue
        // check message 1 after 1500 ms; CONNECTED and STOPPED remove it. Statuses other than
        // these four change nothing.
        when (status) {
            VPNStatus.CONNECTING -> {
                mState = VPNStatus.CONNECTING
                removeMessages(1)
                mRetryConnectTimes = 5
                sendEmptyMessageDelayed(1, 1500L)
                notifyStatus(from)
            }
            VPNStatus.CONNECTED -> {
                mState = VPNStatus.CONNECTED
                removeMessages(1)
                mRetryConnectTimes = 5
                // CONNECTED notifies twice: once now with a -1 suffix on the tag, and again with
                // -2 after queryLinkInfo succeeds; a failed query is dropped.
                notifyStatus(from + "-1")
                // 拿到连接信息后再通知一次
                queryLinkInfo().subscribe({ notifyStatus(from + "-2") }, { })
            }
            VPNStatus.STOPPED -> {
                removeMessages(1)
                mState = VPNStatus.STOPPED
                mRetryConnectTimes = 5
                notifyStatus(from)
            }
            VPNStatus.STOPPING -> {
                removeMessages(1)
                mState = VPNStatus.STOPPING
                mRetryConnectTimes = 5
                sendEmptyMessageDelayed(1, 1500L)
                notifyStatus(from)
            }
            else -> {}
        }
    }

    // 状态有变化时通过 EventBus 通知
    private fun notifyStatus(from: String) {
        val vpnStatus = buildStatusInfo(from)

        // The previous status and logic status are copied in before the comparison and the post.
        vpnStatus.lastStatus = mLogicStatus?.status
        vpnStatus.lastLogicStatus = mLogicStatus?.logicStatus

        // mLogicStatus is replaced before the post, so a subscriber calling getVpnStatusInfo
        // during delivery gets the new status; VpnStatusChanged.copyOf of it is what is posted.
        if (mLogicStatus != vpnStatus) {
            mLogicStatus = vpnStatus

            AppLog.d(
                "ProxyServiceManager",
                "ProxyService Life Manager notifyVPNStatusChange: $vpnStatus"
            )
            EventBus.getDefault().post(VpnStatusChanged.copyOf(vpnStatus))
        }
    }

    fun buildStatusInfo(from: String): VpnStatusChanged {
        // Line fields stay empty and isGlobalStreamMode false until isLineConfigReady. Example:
        // selected "00", CONNECTED, stored code "de": countryCode "00", connectCountry "de",
        // lineName its area name; while not CONNECTED only countryCode is set. A selection such as
        // "fr" fills all three from "fr". mRetryConnectTimes goes in too, so each check tick
        // builds a different status.
        var countryCode = ""
        var lineName = ""
        var connectCountry = ""
        var isGlobalStreamMode = false
        if (ADFreeBaseApplication.getInstance().isLineConfigReady()) {
            isGlobalStreamMode = DynamicConfigManager.getInstance().isGlobalStreamMode

            countryCode = DynamicConfigManager.getInstance().getSelectedLineArea()
            if (countryCode == "00") {
                // 自动选择线路时, 取实际连接的国家
                if (mState == VPNStatus.CONNECTED) {
                    val lineCountry = ADFreeBaseApplication.getPreferences().getString(
                        "net_line_connect_country_code",
                        ""
                    )
                    if (lineCountry != null && !Strings.isNullOrEmpty(lineCountry)) {
                        lineName = StringUtils.lineAreaName(ADFreeBaseApplication.getInstance(), lineCountry)
                        connectCountry = lineCountry
                    }
                }
            } else if (!Strings.isNullOrEmpty(countryCode)) {
                lineName = StringUtils.lineAreaName(ADFreeBaseApplication.getInstance(), countryCode)
                connectCountry = countryCode
            }
        }
        return VpnStatusChanged(
            from,
            mState, null, mRetryConnectTimes, false,
            if (isVpnConnected()) VPNStatusForLogic.VPN else VPNStatusForLogic.GENERAL,
            null, countryCode, lineName, connectCountry, isGlobalStreamMode)
    }

    fun setLogLevelAsync(logLevel: Long) {
        // The level is stored before the remote call so onServiceConnected applies it to a service
        // bound later; errors are logged and reported.
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->

            mVpnLogLevel = logLevel
            try {
                RemoteCallGuard.check()
                mProxyService?.setLogLevel(logLevel)
                emitter.onNext(true)
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
                emitter.onComplete()
            }
        })
            .subscribeOn(Schedulers.io())
            .doOnError { throwable ->
                AppLog.e("ProxyServiceManager", "ProxyService Life Manager setLogLevel Error", throwable)
                AppDiagnostics.report("ProxyService Life Manager setLogLevel Error", throwable)
            }
            .subscribe({ }, { })
    }

    private fun formatTraffic(bytes: Long): String {
        if (bytes <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // Unit index is the floor of log base 1024 of bytes: 1536 gives 1.06, so index 1 and "1.5
        // KB"; 1023 gives index 0 and "1,023 B". Indexes above 4 stay in TB, so 5 × 1024^5 bytes
        // prints "5,120 TB".
        val digitGroups = (log10(bytes.toDouble()) / log10(1024.0)).toInt()
        // One optional decimal with grouping; separators follow the default locale.
        val df = DecimalFormat("#,##0.#")
        return if (digitGroups > 4) {
            "${df.format(bytes / 1024.0.pow(4.0))} ${units[4]}"
        } else {
            "${df.format(bytes / 1024.0.pow(digitGroups.toDouble()))} ${units[digitGroups]}"
        }
    }

    fun queryLinkInfo(): Observable<VpnLinkInfo> {
        // Fails at once when isVpnConnected is false. Otherwise it reads the service's link info
        // string on io and hands it to parseLinkInfo; a null string, a parse failure or a
        // DeadObjectException becomes this observable's error.
        return Observable.create(ObservableOnSubscribe<VpnLinkInfo> { emitter ->
            if (!isVpnConnected()) {
                emitter.onError(Exception("VPN not connect"))
                emitter.onComplete()
                return@ObservableOnSubscribe
            }
            try {
                RemoteCallGuard.check()
                val linkInfoStr = mProxyService?.linkInfo
                if (linkInfoStr != null) {
                    parseLinkInfo(linkInfoStr).subscribe({ linkInfo ->
                        emitter.onNext(linkInfo)
                        emitter.onComplete()
                    }, { throwable ->
                        emitter.onError(throwable)
                        emitter.onComplete()
                    })
                } else {
                    emitter.onError(Exception("Failed to parse LinkInfo: linkInfoStr=$linkInfoStr"))
                    emitter.onComplete()
                }
            } catch (e: DeadObjectException) {
                emitter.onError(e)
                emitter.onComplete()
            }
        })
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { }
    }

    private fun parseLinkInfo(linkInfoStr: String): Observable<VpnLinkInfo> {
        // Parses the string and, as side effects, stores the client country upper-cased as the
        // current country, replaces mLinkInfo, and posts VpnProxyNeedUpgrade when the update info
        // carries a version higher than the installed one. Emits the stored info, or an error when
        // parsing returned null.
        return Observable.create(ObservableOnSubscribe<VpnLinkInfo> { emitter ->
            val linkInfo = VpnLinkInfo.parse(linkInfoStr)
            linkInfo?.clientInfo?.countryCode?.let { countryCode ->
                DynamicConfigManager.getInstance().setCurrentCountry(countryCode.uppercase(Locale.getDefault()))
            }
            mLinkInfo = linkInfo

            // 有新版本时通知更新
            linkInfo?.updateInfo?.let { updateInfo ->
                val currentVersion = AppVersionHelper.versionName(ADFreeBaseApplication.getInstance())
                if (AppVersionHelper.isVersionHigher(updateInfo.version, currentVersion)) {
                    EventBus.getDefault().post(VpnProxyNeedUpgrade(false, updateInfo.content ?: ""))
                }
            }

            val currentLinkInfo = mLinkInfo
            if (currentLinkInfo != null) {
                emitter.onNext(currentLinkInfo)
                emitter.onComplete()
            } else {
                emitter.onError(Exception("Failed to parse VPNLinkInfo: linkInfoStr=$linkInfoStr"))
                emitter.onComplete()
            }
        })
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { }
    }

    /**
     * 展示成功或者失败样式的 toast
     */
    fun showToastAsync(
        tip: String, durationMs: Int?, recordLog: Boolean
    ) {
        // Switches to the main thread and shows the toast only on a live BaseSwipeBackActivity;
        // otherwise it completes without showing anything.
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->

            val activity =
                ADFreeBaseApplication.getInstance().currentActivityRef.get()
            if (activity is BaseSwipeBackActivity) {
                if (activity.isAlive()) {
                    activity.showToast(
                        tip, durationMs, recordLog
                    )
                }
            }

            emitter.onNext(true)
            emitter.onComplete()
        }).subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { })
    }

    fun showToast(tip: String, durationMs: Int? = null, recordLog: Boolean = false) {
        // Unlike showToastAsync, runs on the caller's thread and needs a live HomeBaseActivity.
        val activity =
            ADFreeBaseApplication.getInstance().currentActivityRef.get()
        if (activity is HomeBaseActivity) {
            if (activity.isAlive()) {
                activity.showToast(tip, durationMs, recordLog)
            }
        }
    }

    /**
     * 没有网络时弹窗提示
     */
    fun showNoNetDialogAsync() {
        // On the main thread, shows a non-cancelable alert with one dismissing button on a live
        // HomeBaseActivity; with no such activity the error goes to an empty handler.
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->

            val activity =
                ADFreeBaseApplication.getInstance().currentActivityRef.get()
            if (activity is HomeBaseActivity) {
                if (activity.isAlive()) {

                    val alertDialogBuilder = AlertDialog.Builder(activity)

                    alertDialogBuilder.setCancelable(false)

                    val title = activity.getString(R.string.dialog_title_tip)
                    val content = activity.getString(R.string.dialog_desc_no_net)
                    val buttonText = activity.getString(R.string.dialog_btn_got)

                    alertDialogBuilder.setTitle(title)

                    alertDialogBuilder
                        .setMessage(content)

                    alertDialogBuilder.setNegativeButton(buttonText) { dialogInterface, _ ->
                        dialogInterface?.dismiss()
                    }

                    val alertDialog = alertDialogBuilder.create()

                    activity.addDialog(
                        alertDialog
                    )

                    alertDialog.show()
                    // Styling is applied after show, once the dialog's views exist.
                    DisplayUtils.applyDialogStyle(
                        activity,
                        alertDialog
                    )

                    emitter.onNext(true)
                    emitter.onComplete()
                    return@ObservableOnSubscribe
                }
            }

            emitter.onError(Exception("showNotSupportTip failed because have no correct activity"))
            emitter.onComplete()
        }).subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { })
    }

    fun showNotSupportDialogAsync() {
        // Shows a two-button tip on a live HomeBaseActivity. When the boolean resource enables
        // recommending the pro version, the text and the confirm action depend on whether the user
        // country is "cn"; otherwise only the confirm button remains and it just dismisses.
        // Errors, such as no suitable activity, are logged and reported.
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->

            val activity =
                ADFreeBaseApplication.getInstance().currentActivityRef.get()
            if (activity is HomeBaseActivity) {
                if (activity.isAlive()) {
                    val dialog = Dialog(activity)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.dialog_common_tip)
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    val title = dialog.findViewById<TextView>(R.id.title)
                    val content = dialog.findViewById<TextView>(R.id.content)
                    val cancel = dialog.findViewById<TextView>(R.id.left_btn)
                    val confirm = dialog.findViewById<TextView>(R.id.right_btn)
                    val grayColor = ContextCompat.getColor(ADFreeBaseApplication.getInstance(), R.color.gray_color)
                    cancel.setTextColor(grayColor)
                    if (ADFreeBaseApplication.getInstance().resources.getBoolean(R.bool.is_recommend_pro_version_while_not_support_country)) {
                        val userCountry = DynamicConfigManager.getInstance()
                            .getCurrentCountry("-")
                        title.setText(R.string.dialog_title_tip)
                        if (userCountry.equals("cn", ignoreCase = true)) {
                            content.setText(R.string.dialog_content_not_support_your_country_cn)
                            cancel.setText(R.string.dialog_btn_cancel)
                            confirm.setText(R.string.pro_link_dialog_button_accept)
                        } else {
                            content.setText(R.string.dialog_content_not_support_your_country)
                            cancel.setText(R.string.dialog_btn_cancel)
                            confirm.setText(R.string.dialog_button_goto_google_play)
                        }
                        cancel.setOnClickListener {
                            dialog.dismiss()
                        }
                        confirm.setOnClickListener {
                            dialog.dismiss()
                            // The country is read again at click time, so the action follows the
                            // country then, which may differ from the one that chose the text.
                            if (DynamicConfigManager.getInstance().getCurrentCountry("-")
                                    .equals("cn", ignoreCase = true)) {
                                val context: Context = ADFreeBaseApplication.getInstance()
                                val pageLink = Uri.parse(
                                    ADFreeBaseApplication.getInstance()
                                        .getString(R.string.STORE_LINK_PRO_FOR_NOT_SUPPORT_COUNTRY_CN)
                                )
                                // The link opens only if some activity resolves it; NEW_TASK is
                                // set because the application context, not an activity, starts it.
                                val intent = Intent(Intent.ACTION_VIEW, pageLink)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                                // Verify that the intent will resolve to an activity
                                if (intent.resolveActivity(context.packageManager) != null) {
                                    try {
                                        context.startActivity(intent)
                                    } catch (e: Exception) {
                                        AppDiagnostics.report("startActivity Unexpected Exception caught: $e")
                                    }
                                }
                            } else {
                                AppStoreHelper.openStoreLink(
                                    ADFreeBaseApplication.getInstance(),
                                    ADFreeBaseApplication.getInstance()
                                        .getString(R.string.STORE_LINK_PRO_FOR_NOT_SUPPORT_COUNTRY)
                                )
                            }
                        }
                    } else {
                        title.setText(R.string.dialog_title_tip)
                        content.setText(R.string.dialog_content_not_support_your_country)
                        cancel.setText(R.string.dialog_btn_cancel)
                        confirm.setText(R.string.dialog_btn_got)
                        // With cancel hidden and the dialog not cancelable, confirm is the only
                        // way to close it.
                        cancel.visibility = View.GONE
                        cancel.setOnClickListener {
                            dialog.dismiss()
                        }
                        confirm.setOnClickListener {
                            dialog.dismiss()
                        }
                    }

                    activity.addDialog(
                        dialog
                    )

                    dialog.show()

                    emitter.onNext(true)
                    emitter.onComplete()
                    return@ObservableOnSubscribe
                }
            }

            emitter.onError(Exception("showNotSupportTip failed because have no correct activity"))
            emitter.onComplete()
        }).subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { throwable ->
                AppLog.e("ProxyServiceManager", "showNotSupportTip error", throwable)
                AppDiagnostics.report("showNotSupportTip error", throwable)
            })
    }

    fun showOpenFailed() {
        // Posts the ad-failure event with code -88 and the failure text, then stops through
        // stopVpnObservable, whose emitter waits for STOPPED.
        EventBus.getDefault().post(VpnProxyDealFailedBecauseAd(
            ADFreeBaseApplication.getInstance().getString(R.string.failed_to_open_vpn_because_get_ad_failed),
            -88, null))
        stopVpnObservable(VPNActionStopStyle.APP).subscribe({ }, { })
    }

    fun showOpenFailedSdk() {
        // Posts code -99 with the start-crash text, then tears the service down directly, without
        // asking it to stop first or passing through STOPPING.
        EventBus.getDefault().post(VpnProxyDealFailedBecauseAd(
            ADFreeBaseApplication.getInstance().getString(R.string.failed_to_open_vpn_because_sdk_start_crash),
            -99, null))
        stopProxyServiceAsync()
    }
}
