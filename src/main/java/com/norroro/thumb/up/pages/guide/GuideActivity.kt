/*
 * Runs the cold-start splash: once app setup is done, it either shows an opening ad and then
 * starts HomeActivity, or, for a user with no stored login success, records a first install,
 * reports device environment checks and logs in before the ad. onResume drives the flow through
 * init, gated by pendingInit and adShowing, so a run starts only when no ad is on screen; onPause
 * re-arms it. Ad progress arrives from FreeAdsManager as AdShowStep pairs, and an ad that is not
 * ready, fails, or finishes after starting leads to enterHomePage. A login failure that is a
 * BaseException stops at a non-cancelable dialog whose retry starts login again.
 */
package com.norroro.thumb.up.pages.guide

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.norroro.thumb.up.R
import com.norroro.thumb.up.pages.home.HomeActivity
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import com.valtavo.logic.core.bean.exception.APIUpgradeException
import com.valtavo.logic.core.bean.exception.BaseException
import com.valtavo.logic.core.bean.exception.UseCaseException
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers
import app.perf.PerfReporter
import app.analytics.EventParams
import app.ads.ServiceLocator
import app.ads.LoadingDialogHelper
import lib.logic.app.base.present.api.APIAgentManager
import app.vpn.proxy.manager.ProxyServiceManager
import account.usecase.LoginUseCase
import app.page.dialog.bindDisposable
import lib.logic.app.base.stats.install.InstallTracker
import app.resources.AppDiagnostics
import app.resources.AppLog
import lib.logic.app.base.util.CustomerSupport
import lib.logic.app.base.util.EnvChecker
import app.util.DisplayUtils

class GuideActivity : BaseSwipeBackActivity() {
    /**
     * True from START_SHOW until the ad finishes or fails. While it is true, onPause does not
     * re-arm pendingInit and onResume does not call init, so returning from the ad does not
     * restart the flow.
     */
    private var adShowing = false
    /**
     * Set on a fresh start, on a new intent and by onPause; onResume clears it and calls init, so
     * each armed resume runs init once.
     */
    private var pendingInit = false
    /**
     * Holds the last login failure, which showLoginError reads to pick its response.
     */
    private var loginError: Throwable? = null

    /**
     * Set when the object is constructed, before onCreate; onResume logs the milliseconds since
     * this time and since createTime.
     */
    val launchTime: Long = System.currentTimeMillis()
    var createTime: Long = 0L

    override fun onInitialize(savedInstanceState: Bundle?) {
        swipeBackEnabled = false
        val intentFlags = intent?.flags ?: 0
        // When the launch only brought an existing task to the front, this copy closes at once.
        // pendingInit stays false, so onResume never starts the flow.
        if ((intentFlags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return
        }
        pendingInit = true
        adShowing = false
    }

    override fun onNewIntentReceived(intent: Intent?) {
        super.onNewIntentReceived(intent)
        // A new intent re-arms the flow for the next onResume and clears any stale ad state.
        pendingInit = true
        adShowing = false
    }

    /**
     * Reading this property is what runs the check. Each read builds and subscribes a new
     * Observable on the io scheduler, so the device reports and environment checks run off the
     * main thread. The emitted true is dropped by ignoreBoolean, and errors only reach
     * onEnvCheckError, so initColdOpen does not wait on it.
     */
    private val envSubscription: Unit
        get() {
            Observable
                .create(ObservableOnSubscribe<Boolean> { emitter ->
                    val isDualApp = EnvChecker.isDualApp(this)
                    val isEmulator = EnvChecker.isEmulator(this)
                    AppLog.log(TAG, "App Info: isDualApp=$isDualApp isEmulator=$isEmulator")
                    AppDiagnostics.logMessage("App Info: isDualApp=$isDualApp isEmulator=$isEmulator")
                    val param = EventParams()
                    param.put("fileDir", filesDir.toString())
                    param.put("Brand", Build.BRAND)
                    param.put("Model", Build.MODEL)
                    param.put("SystemV", Build.VERSION.RELEASE)
                    param.put("phoneDevice", Build.DEVICE)
                    PerfReporter.report(param, 3, "UserDeviceInfo")
                    val param1 = EventParams()
                    param1.put("Result", if (!isDualApp) "False" else "True")
                    PerfReporter.report(param1, 3, "Check_Avater_Request")
                    // This extra event fires only when the dual-app check is true.
                    if (isDualApp) {
                        PerfReporter.report(EventParams(), 3, "DLG_Register_Avater")
                    }
                    val param2 = EventParams()
                    param2.put("Result", if (!isEmulator) "False" else "True")
                    PerfReporter.report(param2, 3, "Check_Simulator_Request")
                    emitter.onNext(true)
                    emitter.onComplete()
                })
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { ignoreBoolean(it) },
                    { onEnvCheckError(it) }
                )
        }

    /**
     * Each read starts a new login request, wrapped by the loading transformer, that ends in
     * onAuthLoginSuccess or onAuthLoginError. Both retry buttons read this property again to
     * retry.
     */
    private val authLoginSubscription: Unit
        get() {
            logGuideEvent("execAuthLogin start")
            ServiceLocator.getInstance().loginUseCase
                .execute(LoginUseCase.LoginRequest())
                .compose(LoadingDialogHelper.loadingTransformer())
                .subscribe(
                    { onAuthLoginSuccess(it) },
                    { onAuthLoginError(it) }
                )
                .bindDisposable(autoDisposable())
        }

    /**
     * Takes the cold path at once if setup has finished; otherwise it waits on the setup
     * observable, whose result or error both lead to initColdOpen.
     */
    private fun init() {
        if (ADFreeBaseApplication.getInstance().initDone) {
            initColdOpen()
        } else {
            // App setup is not finished yet, so wait for it on the main thread. An error there
            // counts as a failed setup, which goes on as well.
            ADFreeBaseApplication.getInstance().createInitObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onInitDone(it) },
                    { onInitDone(false) }
                )
                .bindDisposable(autoDisposable())
        }
    }

    /**
     * Branches on the stored Login_Success flag. True goes straight to the ad. False records the
     * install at most once, then starts the environment reports and login, and the ad follows only
     * a successful login.
     */
    private fun initColdOpen() {
        logGuideEvent("Cold Open Init")
        val loginSuccessKey = "Login_Success"
        val hasLoginSuccess = ADFreeBaseApplication.getPreferences().getBoolean(loginSuccessKey, false)
        logGuideEvent("execInit: hasLoginSuccess=$hasLoginSuccess")
        if (hasLoginSuccess) {
            loadAndShowAd()
        } else {
            val triggerInstallEventKey = "had_trigger_install_event"
            val triggeredInstall = ADFreeBaseApplication.getPreferences().getBoolean(triggerInstallEventKey, false)
            // The install event is reported only while had_trigger_install_event is unset, and the
            // flag is written right after, so later cold opens skip it.
            if (!triggeredInstall) {
                InstallTracker.track(System.currentTimeMillis())
                val param = EventParams()
                param.put("Time", 0L)
                param.put("Returner", false)
                PerfReporter.report(param, 3, "Installed")
                ADFreeBaseApplication.getPreferences().putBoolean(triggerInstallEventKey, true)
            }
            envSubscription
            authLoginSubscription
        }
    }

    /**
     * Chooses the opening ad slot from the VPN state and the stored first-connect time, then shows
     * the ad only if FreeAdsManager reports that slot ready.
     */
    private fun loadAndShowAd() {
        val firstConnectKey = "first_connected_succeed_tip"
        val hasShownFirstConnect = ADFreeBaseApplication.getPreferences().getLong(firstConnectKey, 0L) != 0L
        val vpnInfo = ProxyServiceManager.getInstance().getVpnStatusInfo()
        val vpnConnected = vpnInfo.state == VPNStatus.CONNECTED
        // A connected VPN wins: CONNECTED gives OPEN_COLD_LINKED even with no first-connect time.
        // When not connected, a non-zero time gives OPEN_COLD_UNLINK and 0 gives OPEN_COLD_FIRST.
        val position = if (vpnConnected) {
            AdPosition.OPEN_COLD_LINKED
        } else if (hasShownFirstConnect) {
            AdPosition.OPEN_COLD_UNLINK
        } else {
            AdPosition.OPEN_COLD_FIRST
        }
        val adStr = "splash windows start[Cold]: isColdStart=true adPosition=$position vpnState.state=${vpnInfo.state}"
        AppLog.log("DFreeAdsGuide", adStr)
        AppDiagnostics.logMessage(adStr)
        val ready = FreeAdsManager.getInstance().isAdReady(position)
        // If an ad is already showing, for example when login succeeds during one, no second ad
        // starts; the flag is cleared and the home page opens.
        if (!ready || adShowing) {
            adShowing = false
            logGuideEvent("$position show failed, no ad set, enter next page")
            enterHomePage()
        } else {
            logGuideEvent("$position: Start fetch")
            FreeAdsManager.getInstance()
                .showAd(position)
                .subscribe({ res -> onStepChanged(position, res) }, { err -> onStepError(position, err) })
                .bindDisposable(autoDisposable())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Used only for the elapsed-time log in onResume.
        createTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // Leaving while no ad is up re-arms the flow, so coming back runs init again. Leaving
        // because the ad took the screen does not re-arm it.
        if (!adShowing) {
            pendingInit = true
        }
    }

    override fun onResume() {
        super.onResume()
        val now = System.currentTimeMillis()
        AppLog.log(
            TAG, "GuideActivity onResume" +
                    " GuideActivityCreateTime=${now - createTime}" +
                    " GuideActivityNewTime=${now - launchTime}" +
                    " AppNewTime=${now - ADFreeBaseApplication.getInstance().constructTime}" +
                    "  AppAttachTime=${now - ADFreeBaseApplication.getInstance().attachTime}" +
                    " AppCreateTime=${now - ADFreeBaseApplication.getInstance().createTime}"
        )

        // pendingInit is cleared before init is called, so repeated resumes cannot start a second
        // run.
        if (pendingInit && !adShowing) {
            pendingInit = false
            init()
        }
    }

    private fun logGuideEvent(msg: String) {
        val appConfig = ADFreeBaseApplication.getInstance().appConfig
        if (appConfig.isLogEnabled) {
            AppLog.log(TAG, "Guide Listener: $msg")
        }
    }

    /**
     * START_SHOW marks the ad as on screen. FINISH_SHOW leaves for home only if START_SHOW was
     * seen, so a finish without a start does nothing. Other steps are ignored.
     */
    private fun onStepChanged(position: AdPosition, step: Pair<AdShowStep, *>) {
        when (step.first) {
            AdShowStep.START_SHOW -> {
                adShowing = true
                logGuideEvent("$position: fetch success and start show")
            }
            AdShowStep.FINISH_SHOW -> {
                if (adShowing) {
                    adShowing = false
                    logGuideEvent("$position: show finish and enter next page")
                    enterHomePage()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Any show error clears adShowing and goes to home, so a failed ad does not hold the user on
     * this screen.
     */
    private fun onStepError(position: AdPosition, msg: Throwable) {
        adShowing = false
        logGuideEvent("$position show failed, enter next page: ${msg.message}")
        enterHomePage()
    }

    /**
     * Turns ads on, then starts HomeActivity and passes the stored new-user tip text, or the
     * default when none is stored, as an extra.
     */
    private fun enterHomePage() {
        FreeAdsManager.getInstance().setAdsEnabled(true)
        val argKey = "new_user_first_login_tip"
        var awardText = ADFreeBaseApplication.getPreferences().getString(argKey, "")
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("new_user_reward_tip", awardText)
        overridePendingTransition(0, 0)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        // NEW_TASK with CLEAR_TASK makes HomeActivity the root of a fresh task, which removes this
        // activity without a call to finish.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // If nothing resolves the intent, or if startActivity throws, no activity starts; only the
        // thrown case is logged.
        if (intent.resolveActivity(packageManager) != null) {
            try {
                startActivity(intent)
            } catch (e: Exception) {
                AppDiagnostics.logMessage("startActivity Unexpected Exception caught: $e")
            }
        }
    }

    private fun onAuthLoginSuccess(res: LoginUseCase.LoginResult) {
        logGuideEvent("execAuthLogin success")
        loadAndShowAd()
    }

    private fun onAuthLoginError(err: Throwable) {
        logGuideEvent("execAuthLogin failed")
        loginError = err
        showLoginError()
    }

    /**
     * Only two kinds of error get a response. An APIUpgradeException with a non-empty message
     * shows the update screen, and any other BaseException gets a non-cancelable dialog. Every
     * other error returns with nothing shown, leaving the user on this screen.
     */
    private fun showLoginError() {
        val err = loginError ?: return
        if (err is APIUpgradeException) {
            if (err.message?.isNotEmpty() == true) {
                showUpdate(err.upgradeInfo)
            }
        } else {
            if (err !is BaseException) return
            // -15: login refused by the environment check
            if (err.code == -15) {
                val builder = AlertDialog.Builder(this, R.style.DialogStyle)
                builder.setTitle(resources.getString(R.string.dialog_title_login_fail))
                builder.setCancelable(false)
                // Falls back to the environment-check text only when the message is null.
                var msg = err.message ?: resources.getString(R.string.dialog_desc_check_env)
                builder.setMessage(msg)
                builder.setNegativeButton(resources.getString(R.string.dialog_btn_pay_cancel), null)
                builder.setPositiveButton(resources.getString(R.string.dialog_btn_retry)) { dialogInterface, _ ->
                    dialogInterface?.dismiss()
                    // A retryable UseCaseException refreshes the IP list before retrying login. If
                    // that refresh fails, login is retried all the same.
                    val invokeIpList = err is UseCaseException && err.isRetryable
                    if (invokeIpList) {
                        APIAgentManager.getInstance().getIpListObservable()
                            .subscribe(
                                { onRetryCheckEnv(it) },
                                { onRetryCheckEnv(false) }
                            )
                            .bindDisposable(autoDisposable())
                    } else {
                        authLoginSubscription
                    }
                }
                val dialog = builder.create()
                addDialog(dialog)
                dialog.show()
                // getButton returns the button only after show, so this call must come after it.
                // Replacing the click listener makes the negative button open customer support
                // instead of using the null listener set above, and the dialog stays open.
                val btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                btn.setOnClickListener { CustomerSupport.open(this) }
                DisplayUtils.applyDialogStyle(this, dialog)
            } else {
                val builder = AlertDialog.Builder(this, R.style.DialogStyle)
                builder.setTitle(resources.getString(R.string.dialog_title_regist))
                builder.setCancelable(false)
                var msg = err.message
                // A null or empty message falls back to the network-error text.
                builder.setMessage(if (msg?.isNotEmpty() == true) msg else resources.getString(R.string.toast_net_error))
                builder.setNegativeButton(getString(R.string.menu_cs_intercom), null)
                builder.setPositiveButton(resources.getString(R.string.dialog_btn_retry)) { dialogInterface, _ ->
                    dialogInterface?.dismiss()
                    authLoginSubscription
                }
                val dialog = builder.create()
                addDialog(dialog)
                dialog.show()
                val btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                btn.setOnClickListener { CustomerSupport.open(this) }
                DisplayUtils.applyDialogStyle(this, dialog)
            }
        }
    }

    /**
     * The setup result is ignored, so a failed setup still runs the cold open.
     */
    private fun onInitDone(done: Boolean) {
        initColdOpen()
    }

    private fun onEnvCheckError(err: Throwable) {
        AppDiagnostics.logError("checkCurrentEnvAsync error", err)
    }

    /**
     * The IP list result is ignored, and login is retried either way.
     */
    private fun onRetryCheckEnv(done: Boolean) {
        authLoginSubscription
    }

    companion object {
        private const val TAG = "GuideActivity"

        /**
         * Empty consumer for the value emitted by the environment check.
         */
        private fun ignoreBoolean(value: Boolean) {
        }
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun getMenuResId(): Int? {
        return null
    }

    override fun isStatusBarTinted(): Boolean {
        return false
    }
}
