/*
 * Runs the home screen of a VPN client: a connect button and connected view, status tiles, a
 * full-width side drawer, a top banner for notices or updates, and the log-upload and update-check
 * flows. Account, settings, notice, update and log requests go through use cases from
 * ServiceLocator as Rx streams, and the results are stored on the subscriptions; VPN state is read
 * from ProxyServiceManager and refreshed by EventBus messages handled on the main thread. A
 * connect request goes toggleVpn, then connectVpn, then either straight to onPermissionResult or
 * through the system consent screen and onActivityResult, and ends in a connecting dialog that
 * starts the VPN once shown. The fields hasUpdate and urgencyNotify together decide what
 * updateNotifyView shows, and dialogShowing keeps the conflict, module-error and update dialogs
 * from stacking. The binding is created in onCreateView and every other method reads it, so none
 * of them may run before that.
 */
package app.analytics.vpn

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.ui.binding.HomeFragmentBinding
import app.ui.vpn.connecting.VpnConnectingDialog
import app.event.EventMessage
import app.event.EventType
import app.event.VpnProxyDealFailed
import app.event.VpnProxyNeedUpgrade
import app.event.VpnStatusChanged
import app.page.dialog.BaseVpnFragment
import app.page.dialog.ErrorAction
import app.page.dialog.bindDisposable
import app.bean.Account
import com.core.logic.base.api.ApiNotifyResponse
import app.resources.core.ProxyError
import app.resources.UpdateInfoResponse
import app.vpn.proxy.manager.ProxyEventListener
import app.vpn.proxy.manager.ProxyServiceManager
import app.ixbevan.IxbeVanManager
import account.usecase.AccountInfoUseCase
import account.usecase.CheckUpdateUseCase
import account.usecase.NotifyClearUseCase
import account.usecase.NotifyLoadUseCase
import account.usecase.SettingsUpdateUseCase
import account.usecase.SubmitUseCase
import com.google.common.base.Strings
import com.google.gson.GsonBuilder
import com.norroro.thumb.up.R
import com.norroro.thumb.up.pages.home.widgets.VPNConnectedView
import com.norroro.thumb.up.pages.home.widgets.VPNOperationButton
import com.norroro.thumb.up.pages.line.SelectLineActivity
import com.norroro.thumb.up.pages.notify.NotifyActivity
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNActionStopStyle
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import com.valtavo.logic.core.bean.exception.BaseException
import com.valtavo.logic.core.bean.exception.UseCaseException
import com.valtavo.logic.core.manager.ads.FreeAdsManager
import com.valtavo.logic.core.pages.adtest.AdTestActivity
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import com.valtavo.logic.core.pages.funtest.FunTestActivity
import app.ads.DynamicConfigManager
import app.ads.LoadingDialogHelper
import app.ads.ServiceLocator
import app.analytics.EventParams
import app.perf.PerfReporter
import app.stats.LaunchTimer
import app.resources.AppDiagnostics
import app.util.AppStoreHelper
import app.util.AppVersionHelper
import app.util.DisplayUtils
import app.util.NotifyHelper
import app.util.PageRouter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 应用首页 Fragment。
 */
class HomeFragment : BaseVpnFragment(), View.OnClickListener {

    /**
     * Set in onCreateView; as a lateinit it throws UninitializedPropertyAccessException if any
     * handler or callback reads it before inflation.
     */
    private lateinit var _fragmentHomeBinding: HomeFragmentBinding
    /**
     * Start style carried from the caller to showConnectingDialog: toggleVpn sets BUTTON, a deep
     * link sets SCHEME, and a null value falls back to BUTTON when the VPN is started.
     */
    private var vpnStartStyle: VPNActionStartStyle? = null
    /**
     * Request code used to pick the VPN consent result out of onActivityResult; results with any
     * other code are left to the base class.
     */
    private val vpnRequestCode = 256
    /**
     * Consent intent from the last VpnService.prepare call, kept so the "ask again" button in the
     * denial dialog can relaunch the same screen.
     */
    private var vpnPermissionIntent: Intent? = null
    /**
     * When true, updateNotifyView shows the version tip ahead of any notice; set by a
     * non-mandatory proxy upgrade or a successful update check, and cleared only by the close
     * button on the tip.
     */
    private var hasUpdate = false
    /**
     * Notice chosen by the last successful notice load; it is shown in the top banner only while
     * hasUpdate is false, and a null value falls through to the default tip.
     */
    private var urgencyNotify: ApiNotifyResponse.NotifyItem? = null
    private var updateCheckRunning = false
    /**
     * Main-looper handler for the delayed new-user tip; onDestroy removes everything posted to it,
     * so the tip cannot run after the fragment is destroyed.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Shared by the conflict, module-error and both update dialogs: each sets it from its show
     * listener and clears it from its dismiss listener, and each returns early while it is true.
     */
    private var dialogShowing = false
    /**
     * Holds "debug" or "trace" as last applied by setLogLevel and null for any other level;
     * showLogDialog appends it to its title in brackets.
     */
    private var logLevel: String? = null
    /**
     * Built lazily by the first setRotateAnimation call and reused after that, so it stays
     * attached to the view given on that first call.
     */
    private var rotateAnimator: ObjectAnimator? = null
    private val statusListener: ProxyEventListener = object : ProxyEventListener {
        override fun onEvent(messageVpnStatus: VpnStatusChanged) {
        }
    }

    override fun getPageView(): View = _fragmentHomeBinding.rlHomeGroup

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToParent false because the fragment returns the root view and the
        // framework attaches it to the container.
        _fragmentHomeBinding = HomeFragmentBinding.inflate(inflater, container, false)
        return _fragmentHomeBinding.root
    }

    /**
     * Wires every click target, sizes the drawer, settles the stored update-check flag, then
     * starts the first round of loads and registers for events; all of this needs the binding from
     * onCreateView.
     */
    override fun onPageViewCreated(view: View, savedInstanceState: Bundle?) {
        _fragmentHomeBinding.btnHomeDrawer.setOnClickListener { toggleDrawer() }
        DisplayUtils.setStatusBarTransparent(requireActivity())
        val drawer = _fragmentHomeBinding.includeDrawerLayout
        drawer.ivDrawerBack.setOnClickListener(this)
        drawer.selectLine.setOnClickListener(this)
        drawer.rateApp.setOnClickListener(this)
        drawer.linearNotification.setOnClickListener(this)
        drawer.customerOnline.setOnClickListener(this)
        drawer.adTest.setOnClickListener(this)
        // The ad-test and function-test entries appear only when the app config reports test mode
        // and stay hidden otherwise.
        drawer.adTest.visibility = if (ADFreeBaseApplication.getInstance().appConfig.isTestMode()) View.VISIBLE else View.GONE
        drawer.funTest.setOnClickListener(this)
        drawer.funTest.visibility = if (ADFreeBaseApplication.getInstance().appConfig.isTestMode()) View.VISIBLE else View.GONE
        // Customer-service entry follows the dynamic config here and again whenever
        // ON_APP_INTERCOM_SUPPORT_CHANGED arrives.
        drawer.customerOnline.visibility = if (DynamicConfigManager.getInstance().shouldShowIntercom()) View.VISIBLE else View.GONE
        drawer.uploadLog.setOnClickListener(this)
        val menuVersion = drawer.menuVersion
        // menu_version is a format string whose placeholder is filled with the installed version
        // name.
        menuVersion.text = String.format(
            requireContext().resources.getString(R.string.menu_version),
            AppVersionHelper.versionName(requireContext())
        )
        drawer.clickCopyGid.setOnClickListener(this)
        drawer.checkUpdate.setOnClickListener(this)
        _fragmentHomeBinding.versionUpdateTip.setOnClickListener(this)
        _fragmentHomeBinding.closeUpdateTip.setOnClickListener(this)
        DisplayUtils.setTextViewAdjust(_fragmentHomeBinding.includeDrawerLayout.tvCopyOk)
        // The cast requires the drawer panel to be laid out inside a DrawerLayout; its width is
        // then forced to the screen width so the open drawer covers the whole screen.
        val layoutParams = _fragmentHomeBinding.drawerSlideLayout.layoutParams as DrawerLayout.LayoutParams
        layoutParams.width = DisplayUtils.getScreenWidth(requireContext())
        _fragmentHomeBinding.drawerSlideLayout.layoutParams = layoutParams

        // 版本升级后重置检查更新标记
        val versionCode = ADFreeBaseApplication.getPreferences().decodeInt("apk_current_version_code", 0)
        // Example: the stored code is 0 on a fresh install and the installed code is, say, 25, so
        // 0 < 25 clears the checked flag and stores 25; on the next launch 25 < 25 is false and
        // the flag is kept.
        if (versionCode < AppVersionHelper.versionCode(requireContext())) {
            ADFreeBaseApplication.getPreferences().encode("user_has_check_update", false)
            ADFreeBaseApplication.getPreferences().encode("apk_current_version_code", AppVersionHelper.versionCode(requireContext()))
        }
        // A stored true means an update check has already succeeded, so the drawer shows the
        // upgrade marker instead of the refresh icon that spins during a check.
        if (ADFreeBaseApplication.getPreferences().decodeBool("user_has_check_update", false)) {
            _fragmentHomeBinding.includeDrawerLayout.menuVersionUpgrade.visibility = View.VISIBLE
            _fragmentHomeBinding.includeDrawerLayout.autoRenewIcon.visibility = View.GONE
        } else {
            _fragmentHomeBinding.includeDrawerLayout.menuVersionUpgrade.visibility = View.GONE
            _fragmentHomeBinding.includeDrawerLayout.autoRenewIcon.visibility = View.VISIBLE
        }
        setIntercomText()
        // The reward tip waits 2500 ms after view creation; onDestroy drops it if the fragment
        // goes away first.
        uiHandler.postDelayed({ showNewUserTip() }, 2500L)
        // The start button and the connected view both go through toggleVpn, which decides from
        // the live VPN state whether a tap connects, disconnects or is refused.
        _fragmentHomeBinding.btnVpnOperation.setOnVPNStartViewListener(object : VPNOperationButton.OperationListener {
            override fun onStartRequested() {
                toggleVpn()
            }
        })
        _fragmentHomeBinding.vpnConnectedView.setOnVPNConnectedViewListener(object : VPNConnectedView.ConnectedViewListener {
            override fun onDisconnectRequested() {
                toggleVpn()
            }
        })
        _fragmentHomeBinding.homeNetworkSpeedLayout.setOnClickListener(this)
        _fragmentHomeBinding.homeNetworkStatusLayout.setOnClickListener(this)

        setIntercomText()
        // First round of loads: user info without the trigger label, a refreshed notice list,
        // forced settings, and a quiet update check with no overlay, no spinning icon and no
        // result dialog.
        refreshVpnState()
        updateNotifyView()
        fetchUserInfo(false)
        fetchNotify(true)
        fetchSettings(true)
        // Because showResult is false, a failed check here shows nothing, while a successful one
        // still stores the update info and sets hasUpdate.
        checkForUpdate(false, false, false)
        // Processes the launch intent of the activity; intents delivered later come in through
        // onHandleIntent.
        handleIntentData(requireActivity().intent)
        reportFirstConnection()
        initVpnService()
        // Registered last, after the views it updates are wired; this registration is paired with
        // the unregister in onDestroy.
        EventBus.getDefault().register(this)

        _fragmentHomeBinding.btnVpnOperation.bindTo(disposable)
        _fragmentHomeBinding.vpnConnectedView.bindTo(disposable)
        _fragmentHomeBinding.homeBannerView.bind(disposable)
        // Each layout pass of the placeholder view copies its height to the banner as its maximum,
        // so the banner follows the space reserved for it.
        _fragmentHomeBinding.viewAdOccupy.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            _fragmentHomeBinding.homeBannerView.setMaxHeight(_fragmentHomeBinding.viewAdOccupy.height)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the banner and detaches the two VPN views from EventBus together with the view,
        // while the fragment's own EventBus registration lasts until onDestroy.
        _fragmentHomeBinding.homeBannerView.stop()
        _fragmentHomeBinding.btnVpnOperation.unregisterEventBus()
        _fragmentHomeBinding.vpnConnectedView.unregisterEventBus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message, including the delayed new-user
        // tip.
        uiHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        _fragmentHomeBinding.homeBannerView.pause()
    }

    override fun onResume() {
        super.onResume()
        _fragmentHomeBinding.homeBannerView.resume()
    }

    /**
     * Runs on each start, so returning to the page reloads notices without forcing a refresh and
     * reloads user info with the trigger label set.
     */
    override fun onStart() {
        super.onStart()
        fetchNotify(false)
        fetchUserInfo(true)
    }

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)
        // New intents handed over by the base class get the same deep-link handling as the launch
        // intent.
        handleIntentData(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the VPN consent request is handled here: RESULT_OK connects and reports approval,
        // and any other result, such as the user backing out, opens the denial dialog.
        if (requestCode == vpnRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                onPermissionResult(true)
            } else {
                onVpnPermissionDenied()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_drawer_back -> {
                _fragmentHomeBinding.homeDrawerLayout.closeDrawer(_fragmentHomeBinding.drawerSlideLayout)
            }
            R.id.click_copy_gid -> {
                // Copies the gid as plain text under the clip label "Copy ID" and swaps the drawer
                // label to the copied confirmation; toggleDrawer puts the label back the next time
                // the drawer opens.
                val clipboardManager = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(ClipData.newPlainText("Copy ID", getAdFreeApplication().getGid().toString()))
                _fragmentHomeBinding.includeDrawerLayout.tvCopyOk.text = requireContext().getText(R.string.toast_menu_id)
            }
            R.id.check_update -> {
                // No successful check yet: start one with the spinning icon and a result dialog,
                // unless a check is already in flight.
                if (!ADFreeBaseApplication.getPreferences().decodeBool("user_has_check_update", false)) {
                    if (!updateCheckRunning) {
                        checkForUpdate(false, true, true)
                    }
                } else {
                    // After a successful check the stored JSON is shown again without a request;
                    // if it is missing or fromJson returns null, a fresh check runs instead,
                    // subject to the same in-flight guard.
                    val json = ADFreeBaseApplication.getPreferences().decodeString("app_version_updateInfo_v2", null)
                    val updateInfoResponse = UpdateInfoResponse.fromJson(json)
                    if (updateInfoResponse != null) {
                        (requireActivity() as BaseSwipeBackActivity).showUpdate(updateInfoResponse)
                    } else if (!updateCheckRunning) {
                        checkForUpdate(false, true, true)
                    }
                }
            }
            R.id.close_update_tip -> {
                // Hides the version tip until something sets hasUpdate again, and updateNotifyView
                // falls back to the notice or the default tip.
                hasUpdate = false
                updateNotifyView()
            }
            R.id.version_update_tip -> {
                // A tap on the version tip runs a check behind the loading overlay and shows the
                // result dialog, but does not spin the drawer icon.
                checkForUpdate(true, false, true)
            }
            R.id.select_line -> {
                // The drawer is open when this entry is tapped, so toggleDrawer closes it before
                // the new screen starts.
                toggleDrawer()
                val context = requireContext()
                startActivitySafely(context, Intent(context, SelectLineActivity::class.java))
            }
            R.id.rate_app -> {
                toggleDrawer()
                AppStoreHelper.rateApp(requireContext())
            }
            R.id.ad_test -> {
                toggleDrawer()
                val context = requireContext()
                startActivitySafely(context, Intent(context, AdTestActivity::class.java))
            }
            R.id.fun_test -> {
                toggleDrawer()
                val context = requireContext()
                startActivitySafely(context, Intent(context, FunTestActivity::class.java))
            }
            R.id.linear_notification -> {
                toggleDrawer()
                val context = requireContext()
                startActivitySafely(context, Intent(context, NotifyActivity::class.java))
            }
            R.id.customer_online -> {
                openCustomerService()
            }
            R.id.upload_log -> {
                showLogDialog()
            }
            R.id.home_network_status_layout -> {
                // The status tile only acts when the VPN is STOPPED, and then starts a connection
                // exactly like the main button; in any other state the tap does nothing.
                if (ProxyServiceManager.getInstance().getVpnStatusInfo().state == VPNStatus.STOPPED) {
                    toggleVpn()
                }
            }
            R.id.home_network_speed_layout -> {
                // Same rule as the status tile: a tap starts a connection only from STOPPED.
                if (ProxyServiceManager.getInstance().getVpnStatusInfo().state == VPNStatus.STOPPED) {
                    toggleVpn()
                }
            }
        }
    }

    private fun startActivitySafely(context: Context, intent: Intent) {
        // Starts nothing when no activity resolves the intent, and logs instead of rethrowing if
        // the start itself throws, so callers never see a failure.
        if (intent.resolveActivity(context.packageManager) != null) {
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                AppDiagnostics.log("startActivity Unexpected Exception caught: $e")
            }
        }
    }

    private fun refreshVpnState() {
        // Reads the current status once, passes it to the same listener used for status events,
        // and repaints the boost tiles from it.
        val vpnStatusInfo = ProxyServiceManager.getInstance().getVpnStatusInfo()
        AppDiagnostics.log("getVpnState:${vpnStatusInfo.state}")
        statusListener.onEvent(vpnStatusInfo)
        updateBoostStatus()
    }

    private fun fetchSettings(force: Boolean) {
        // Asks for a settings update and shows the notice dialog when the result carries a notice;
        // the subscription is tied to the fragment's disposable container.
        val disposable = ServiceLocator.getInstance().settingsUpdateUseCase.execute(SettingsUpdateUseCase.UpdateRequest(force))
            .subscribe(
                { result ->
                    val notice = result.settings.notice
                    if (notice != null) {
                        handleApiDialog(notice)
                    }
                },
                { error ->
                    if (error is BaseException && error.code == -44) {
                        fetchSettings(true)
                    } else {
                        handleError(error, false)
                    }
                }
            )
        disposable.bindDisposable(this.disposable)
    }

    private fun showNewUserTip() {
        // Reads the reward text from the activity's intent and shows it for 3000 ms if it is
        // non-empty; the stored first-login key is removed whether or not a tip was shown.
        val intent = requireActivity().intent ?: return
        val rewardTip = intent.getStringExtra("new_user_reward_tip")
        if (!rewardTip.isNullOrEmpty()) {
            showSnackBar(rewardTip, 3000)
        }
        ADFreeBaseApplication.getPreferences().removeValueForKey("new_user_first_login_tip")
    }

    fun initVpnService() {
        // Binds the proxy service each time the view is created, so ProxyServiceManager has a live
        // service for the status reads that follow.
        ProxyServiceManager.getInstance().bindProxyService()
    }

    private fun handleProxyUpgrade(mandatory: Boolean, url: String) {
        // Mandatory: a dialog that cannot be cancelled and whose only button passes a response
        // with version "latest" and the given URL to the activity's update flow; nothing is shown
        // when the page is inactive. Optional: only the version tip is raised.
        if (mandatory) {
            if (!isPageActive) return
            val builder = AlertDialog.Builder(requireContext())
            builder.setCancelable(false).setTitle(requireContext().getString(R.string.dialog_title_tip))
                .setMessage(requireContext().getString(R.string.dialog_need_upgrade_desc))
                .setPositiveButton(requireContext().getString(R.string.btn_down_now)) { dialog, _ ->
                    dialog?.dismiss()
                    val updateInfoResponse = UpdateInfoResponse()
                    updateInfoResponse.version = "latest"
                    updateInfoResponse.downloadUrl = url
                    (requireActivity() as BaseSwipeBackActivity).showUpdate(updateInfoResponse)
                }
            val dialog = builder.create()
            bindDialog(dialog)
            dialog.show()
            DisplayUtils.applyDialogStyle(requireContext(), dialog)
        } else {
            hasUpdate = true
            updateNotifyView()
        }
    }

    private fun connectVpn() {
        try {
            // VpnService.prepare returns null when the app already holds VPN consent and otherwise
            // returns the intent for the system consent screen.
            vpnPermissionIntent = VpnService.prepare(requireContext())
        } catch (e: IllegalStateException) {
            AppDiagnostics.log("home", "vpn prepare", e.message)
            return
        } catch (e: Exception) {
            AppDiagnostics.log("home", "vpn prepare", e.message)
            showSnackBar(requireContext().resources.getString(R.string.toast_vpn_service_prepare_error))
            return
        }

        if (vpnPermissionIntent == null) {
            // VPN 权限已经开启, 直接连接
            onPermissionResult(false)
        } else {
            // 未取得 VPN 权限
            PerfReporter.report(EventParams(), 3, "Perm_Request")
            // Reports the permission request, then opens the consent screen; its result comes back
            // through onActivityResult under vpnRequestCode.
            requestVpnPermission(vpnPermissionIntent)
        }
    }

    /**
     * Calls prepare again when no intent is given and stores what it gets for a later retry; any
     * exception from preparing or starting is logged, shown as the VPN module error and reported
     * as Tip_Error_Lack.
     */
    private fun requestVpnPermission(intent: Intent?) {
        try {
            var permissionIntent = intent
            if (permissionIntent == null) {
                permissionIntent = VpnService.prepare(requireContext())
            }
            vpnPermissionIntent = permissionIntent
            startActivityForResult(permissionIntent, vpnRequestCode)
        } catch (e: Exception) {
            AppDiagnostics.log("vpn perm e: ${e.message}")
            showVpnModuleError()
            PerfReporter.report(EventParams(), 3, "Tip_Error_Lack")
        }
    }

    private fun disconnectVpn() {
        // When the CLOSE_BEFORE ad position is enabled, the ad runs first and the stop waits for
        // it. Example: a (FINISH_SHOW, true) result stops the VPN, (FINISH_SHOW, false) or any
        // other step does not, and an error in the ad stream stops it anyway.
        if (FreeAdsManager.getInstance().getAdsConfig().positions.isEnabled(AdPosition.CLOSE_BEFORE)) {
            val disposable = FreeAdsManager.getInstance().showAd(AdPosition.CLOSE_BEFORE)
                .subscribe(
                    { result ->
                        if (result.first == AdShowStep.FINISH_SHOW && result.second) {
                            stopVpn()
                        }
                    },
                    { stopVpn() }
                )
            disposable.bindDisposable(this.disposable)
        } else {
            stopVpn()
        }
    }

    private fun stopVpn() {
        // Shows the loading overlay while the stop runs and hides it on the first result or on
        // error; each change is posted to the main thread so the views are touched on the UI
        // thread whatever thread the stream calls back on.
        val disposable = ProxyServiceManager.getInstance().stopVpnObservable(VPNActionStopStyle.BUTTON)
            .doOnSubscribe {
                AndroidSchedulers.mainThread().scheduleDirect {
                    _fragmentHomeBinding.homeLoading.visibility = View.VISIBLE
                }
            }
            .doOnNext {
                AndroidSchedulers.mainThread().scheduleDirect {
                    _fragmentHomeBinding.homeLoading.visibility = View.GONE
                }
            }
            .doOnError {
                AndroidSchedulers.mainThread().scheduleDirect {
                    _fragmentHomeBinding.homeLoading.visibility = View.GONE
                }
            }
            .subscribe(
                { },
                { }
            )
        disposable.bindDisposable(this.disposable)
    }

    private fun stopVpnSilently(style: VPNActionStopStyle) {
        // Stops without the overlay and without keeping the subscription, so clearing the
        // fragment's container does not cancel it.
        ProxyServiceManager.getInstance().stopVpnObservable(style).subscribe({ }, { })
    }

    private fun handleIntentData(intent: Intent?) {
        if (intent == null) return
        // The account-removed snackbar is checked before the data check, so it shows even when the
        // intent carries no link.
        if (intent.getBooleanExtra("RemoveCurrentAccount", false)) {
            showSnackBar(requireContext().getString(R.string.toast_exit_account_success))
        }
        val data = intent.data ?: return
        // Either query value may be absent; a null action matches neither "connect" nor
        // "disConnect", so nothing is started or stopped.
        val action = data.getQueryParameter("action")
        val jump = data.getQueryParameter("jump")
        // upgrade=true hands the upgrade check to the activity, and open=true opens customer
        // service; both can fire from one link.
        if (data.getBooleanQueryParameter("upgrade", false)) {
            (requireActivity() as BaseSwipeBackActivity).checkAppUpgrade()
        }
        if (data.getBooleanQueryParameter("open", false)) {
            openCustomerService()
        }
        // Both actions match regardless of case; a connect link records SCHEME as the start style
        // before connecting, and a disconnect link stops with the SCHEME style and no overlay.
        if (action.equals("connect", ignoreCase = true)) {
            vpnStartStyle = VPNActionStartStyle.SCHEME
            connectVpn()
        } else if (action.equals("disConnect", ignoreCase = true)) {
            stopVpnSilently(VPNActionStopStyle.SCHEME)
        }
        // 仅打开 http 开头的跳转链接
        if (!TextUtils.isEmpty(jump) && jump?.startsWith("http", ignoreCase = true) == true) {
            // Uri.parse keeps the whole jump value, and ACTION_VIEW lets the system pick a
            // handler; when none resolves, startActivitySafely does nothing.
            val context = requireContext()
            val uri = Uri.parse(jump)
            startActivitySafely(context, Intent(Intent.ACTION_VIEW, uri))
        }
        // Clearing the data keeps the same link from being acted on again if this intent is
        // handled a second time.
        intent.data = null
    }

    private fun reportFirstConnection() {
        // While the stored First_Conn_VPN_Success flag is false, every view creation reports
        // Screen_Main under both 3 and 2; the time is added only when LaunchTimer has a start
        // time, and this method never sets the flag.
        if (!ADFreeBaseApplication.getPreferences().decodeBool("First_Conn_VPN_Success", false)) {
            val params = EventParams()
            LaunchTimer.startTime()?.let { params.put("Time", System.currentTimeMillis() - it) }
            PerfReporter.report(params, 3, "Screen_Main")
            PerfReporter.report(params, 2, "Screen_Main")
        }
    }

    private fun handleVpnError(status: String?, errorCode: Int, detail: ProxyError?) {
        // The selected line area is read up front but used only for code 107.
        val lineCode = DynamicConfigManager.getInstance().getSelectedLineArea()
        // Codes not listed here are ignored. -151 shows the status text as it came; 104, 105 and
        // 106 share the network-error snackbar; 108 and 109 each have their own snackbar.
        when (errorCode) {
            -151 -> showSnackBar(status)
            100, 101 -> {
                // 100 and 101 share an account-error dialog that cannot be cancelled, whose
                // positive button opens customer service; it is skipped when the page is inactive.
                if (isPageActive) {
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setCancelable(false)
                    builder.setMessage(resources.getString(R.string.dialog_desc_account_error))
                        .setTitle(resources.getString(R.string.dialog_title_account_error))
                    builder.setPositiveButton(resources.getString(R.string.dialog_btn_pay_cancel)) { dialog, _ ->
                        dialog.dismiss()
                        openCustomerService()
                    }
                    builder.setNegativeButton(resources.getString(R.string.dialog_btn_close)) { dialog, _ ->
                        dialog?.dismiss()
                    }
                    val dialog = builder.create()
                    bindDialog(dialog)
                    dialog.show()
                    DisplayUtils.applyDialogStyle(requireContext(), dialog)
                }
            }
            102 -> {
                // 102 shows the account-expired text with a close button only; the dialog cannot
                // be cancelled by back or an outside touch.
                if (isPageActive) {
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setCancelable(false)
                    builder.setMessage(resources.getString(R.string.dialog_desc_vpn_connect_failed_account_expired))
                        .setTitle(resources.getString(R.string.dialog_title_account_error))
                    builder.setPositiveButton(resources.getString(R.string.dialog_btn_close)) { dialog, _ ->
                        dialog?.dismiss()
                    }
                    val dialog = builder.create()
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setOnShowListener { }
                    bindDialog(dialog)
                    dialog.show()
                    DisplayUtils.applyDialogStyle(requireContext(), dialog)
                }
            }
            103 -> showIpv6Error()
            104, 105, 106 -> showSnackBar(requireContext().resources.getString(R.string.toast_net_error))
            107 -> {
                // For 107 the area value "00" only gets the network-error snackbar; any other area
                // gets the maintenance dialog, whose positive button opens line selection.
                if (lineCode == "00") {
                    showSnackBar(requireContext().resources.getString(R.string.toast_net_error))
                } else if (isPageActive) {
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setCancelable(false)
                    builder.setMessage(resources.getString(R.string.dialog_desc_maintain))
                    builder.setTitle(resources.getString(R.string.dialog_title_maintain))
                    builder.setPositiveButton(resources.getString(R.string.dialog_btn_chg_location)) { dialog, _ ->
                        dialog?.dismiss()
                        val context = requireContext()
                        startActivitySafely(context, Intent(context, SelectLineActivity::class.java))
                    }
                    builder.setNegativeButton(resources.getString(R.string.dialog_btn_close)) { dialog, _ ->
                        dialog?.dismiss()
                    }
                    val dialog = builder.create()
                    bindDialog(dialog)
                    dialog.show()
                    DisplayUtils.applyDialogStyle(requireContext(), dialog)
                }
            }
            108 -> showSnackBar(requireContext().resources.getString(R.string.toast_vpn_service_prepare_error))
            109 -> showSnackBar(requireContext().resources.getString(R.string.start_check_dns_failed))
            110 -> {
                // For 110 a mandatory upgrade dialog is raised only when the error detail carries
                // upgrade data and isVersionHigher reports its minVersion as above the installed
                // version name; otherwise nothing is shown.
                val upgrade = detail?.data?.upgrade
                if (upgrade != null) {
                    val versionName = AppVersionHelper.versionName(requireContext())
                    if (AppVersionHelper.isVersionHigher(upgrade.minVersion, versionName)) {
                        handleProxyUpgrade(true, upgrade.downloadUrl)
                    }
                }
            }
        }
    }

    /**
     * MAIN mode delivers each message on the UI thread, so the branches can touch views directly.
     * Each cast relies on the message type matching its event subclass.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: EventMessage) {
        when (message.type) {
            EventType.ON_ACCOUNT_NAME_CHANGED -> {
                fetchUserInfo(true)
            }
            EventType.ON_VPN_PROXY_DEAL_FAILED -> {
                val data = message as VpnProxyDealFailed
                handleVpnError(data.status, data.errorCode, data.detail)
            }
            EventType.ON_APP_USER_COUNTRY_CHANGED -> {
                // The stored firstUploadArea flag limits this to the first country change after
                // install: user info is refreshed once and then the flag is set to true.
                if (!ADFreeBaseApplication.getPreferences().decodeBool("firstUploadArea", false)) {
                    fetchUserInfo(true)
                    ADFreeBaseApplication.getPreferences().encode("firstUploadArea", true)
                }
            }
            EventType.ON_VPN_PROXY_NEED_UPGRADE -> {
                val data = message as VpnProxyNeedUpgrade
                handleProxyUpgrade(data.mandatory, data.downUrl)
            }
            EventType.ON_VPN_STATUS_CHANGED -> {
                // A status change is passed to the listener, then the top banner and the boost
                // tiles are repainted from the current state.
                statusListener.onEvent(message as VpnStatusChanged)
                updateNotifyView()
                updateBoostStatus()
            }
            EventType.ON_APP_INTERCOM_SUPPORT_CHANGED -> {
                _fragmentHomeBinding.includeDrawerLayout.customerOnline.visibility =
                    if (DynamicConfigManager.getInstance().shouldShowIntercom()) View.VISIBLE else View.GONE
            }
            EventType.ON_VPN_RECONNECT_BECAUSE_SAME_COUNTRY -> {
                // Stops the VPN behind the loading dialog and, once the stop reports a result,
                // opens the connecting dialog, which restarts the VPN with the AUTO style as soon
                // as it is shown; errors from either stream are dropped.
                val disposable = ProxyServiceManager.getInstance().stopVpnObservable(VPNActionStopStyle.BUTTON)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(LoadingDialogHelper.loadingTransformer<Boolean>())
                    .subscribe(
                        {
                            val dialog = VpnConnectingDialog(requireContext())
                            dialog.setOnShowListener {
                                ProxyServiceManager.getInstance().startVpnObservable(VPNActionStartStyle.AUTO).subscribe({ }, { })
                            }
                            dialog.show()
                        },
                        { }
                    )
                disposable.bindDisposable(this.disposable)
            }
            else -> {}
        }
    }

    private fun updateBoostStatus() {
        val vpnStatusInfo = ProxyServiceManager.getInstance().getVpnStatusInfo()
        // STOPPED and CONNECTING both show the not-boosted and slow pictures; every other state,
        // STOPPING included, shows boosted and fast.
        if (vpnStatusInfo.state == VPNStatus.STOPPED || vpnStatusInfo.state == VPNStatus.CONNECTING) {
            _fragmentHomeBinding.ivHomeNetworkStatus.setImageResource(R.mipmap.ic_not_boost)
            _fragmentHomeBinding.tvHomeNetworkStatus.text = getString(R.string.network_status_not_boost)
            _fragmentHomeBinding.ivHomeNetworkSpeed.setImageResource(R.mipmap.ic_network_slow)
            _fragmentHomeBinding.tvHomeNetworkSpeed.text = getString(R.string.network_speed_slow)
        } else {
            _fragmentHomeBinding.ivHomeNetworkStatus.setImageResource(R.mipmap.ic_boost)
            _fragmentHomeBinding.tvHomeNetworkStatus.text = getString(R.string.network_status_boost)
            _fragmentHomeBinding.ivHomeNetworkSpeed.setImageResource(R.mipmap.ic_network_fast)
            _fragmentHomeBinding.tvHomeNetworkSpeed.text = getString(R.string.network_speed_fast)
        }
    }

    private fun toggleVpn() {
        val vpnStatusInfo = ProxyServiceManager.getInstance().getVpnStatusInfo()
        AppDiagnostics.log("click button state: ${vpnStatusInfo.state}")
        // CONNECTING and any other state not listed are ignored, so taps during a connection
        // attempt do nothing; STOPPING shows the conflict dialog instead.
        when (vpnStatusInfo.state) {
            VPNStatus.STOPPED -> {
                // Calls onConnectClicked before the start style is set and the connection begins.
                ConnectTrigger.onConnectClicked()
                vpnStartStyle = VPNActionStartStyle.BUTTON
                connectVpn()
            }
            VPNStatus.CONNECTED -> {
                AppDiagnostics.log("close vpn")
                disconnectVpn()
            }
            VPNStatus.STOPPING -> showConflictDialog()
            else -> {}
        }
    }

    private fun showConnectingDialog() {
        val dialog = VpnConnectingDialog(requireContext())
        dialog.setOnShowListener {
            // The start waits for the dialog's show callback so the dialog is on screen first; the
            // stream results are ignored and the outcome arrives as status events.
            ProxyServiceManager.getInstance().startVpnObservable(vpnStartStyle ?: VPNActionStartStyle.BUTTON).subscribe({ }, { })
        }
        dialog.show()
    }

    private fun openCustomerService() {
        PageRouter.openCustomerService(requireContext(), true)
    }

    private fun toggleDrawer() {
        // Opening checks the START edge and resets the ID label to its suffix text, undoing the
        // copied confirmation left by the last copy.
        if (!_fragmentHomeBinding.homeDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            _fragmentHomeBinding.homeDrawerLayout.openDrawer(_fragmentHomeBinding.drawerSlideLayout)
            _fragmentHomeBinding.includeDrawerLayout.tvCopyOk.text = requireContext().getText(R.string.menu_id_subfix)
        } else {
            _fragmentHomeBinding.homeDrawerLayout.closeDrawer(_fragmentHomeBinding.drawerSlideLayout)
        }
    }

    private fun updateNotifyView() {
        // Order of priority: the version tip when hasUpdate is true, then the selected notice,
        // then the default tip; exactly one of the three is visible afterwards.
        when {
            hasUpdate -> {
                _fragmentHomeBinding.linearTopNotify.visibility = View.GONE
                _fragmentHomeBinding.homeTipLayout.visibility = View.GONE
                _fragmentHomeBinding.versionUpdateTip.visibility = View.VISIBLE
            }
            urgencyNotify != null -> {
                _fragmentHomeBinding.homeTipLayout.visibility = View.GONE
                _fragmentHomeBinding.versionUpdateTip.visibility = View.GONE
                _fragmentHomeBinding.linearTopNotify.visibility = View.VISIBLE
                // Type "normal" and "discounts" get their own icons. Any other value, including
                // null, gets the warning icon. A tap opens the notice and marks it read by its
                // number, the key the unread count is taken by.
                urgencyNotify?.let { item ->
                    val icon = when (item.type) {
                        "normal" -> ContextCompat.getDrawable(requireContext(), R.drawable.ic_general_notify)
                        "discounts" -> ContextCompat.getDrawable(requireContext(), R.drawable.ic_discount_notify)
                        else -> ContextCompat.getDrawable(requireContext(), R.drawable.ic_warning_notify)
                    }
                    _fragmentHomeBinding.includeNotifyTop.icon.setImageDrawable(icon)
                    _fragmentHomeBinding.includeNotifyTop.title.setText(item.content)
                    _fragmentHomeBinding.linearTopNotify.setOnClickListener {
                        NotifyHelper.openNotify(requireContext(), item)
                        readUrgencyNotify(item.number)
                    }
                }
            }
            else -> {
                _fragmentHomeBinding.homeTipLayout.visibility = View.VISIBLE
                _fragmentHomeBinding.versionUpdateTip.visibility = View.GONE
                _fragmentHomeBinding.linearTopNotify.visibility = View.GONE
            }
        }
    }

    private fun updateMenuId(account: Account) {
        // menu_id is a format string filled with the account id.
        _fragmentHomeBinding.includeDrawerLayout.userGid.text =
            String.format(requireContext().resources.getString(R.string.menu_id), account.id)
    }

    private fun readUrgencyNotify(number: String?) {
        // Marks the notice with this number as read and sets the badge to the unread count that
        // comes back; a UseCaseException with code -50 triggers a refreshed notice load, and other
        // errors are ignored.
        val disposable = ServiceLocator.getInstance().notifyClearUseCase.clearNotify(NotifyClearUseCase.ClearRequest(number))
            .subscribe(
                { result -> updateNotifyBadge(result.unreadCount) },
                { error ->
                    if (error is UseCaseException && error.code == -50) {
                        fetchNotify(true)
                    }
                }
            )
        disposable.bindDisposable(this.disposable)
    }

    private fun showLogDialog() {
        // Nothing is shown when the page is inactive. Example: with logLevel "trace" the title is
        // the dialog_title_log text followed by "[trace]"; with null nothing is appended.
        // Confirming starts submitLog.
        if (!isPageActive) return
        val builder = AlertDialog.Builder(requireContext())
        builder.setCancelable(false).setTitle(
            requireContext().resources.getString(R.string.dialog_title_log) +
                if (logLevel == null) "" else "[${logLevel}]"
        ).setMessage(requireContext().resources.getString(R.string.dialog_desc_log))
            .setPositiveButton(requireContext().resources.getString(R.string.dialog_btn_log)) { dialog, _ ->
                dialog?.dismiss()
                submitLog()
            }
            .setNegativeButton(requireContext().resources.getString(R.string.dialog_btn_close)) { dialog, _ ->
                dialog?.dismiss()
            }
        val dialog = builder.create()
        bindDialog(dialog)
        dialog.show()
        DisplayUtils.applyDialogStyle(requireContext(), dialog)
    }

    private fun showIpv6Error() {
        // Unlike the other error dialogs this one can be cancelled, and its button does nothing
        // beyond the dismissal AlertDialog performs on any button press.
        val builder = AlertDialog.Builder(requireContext())
        builder.setCancelable(true).setMessage(requireContext().resources.getString(R.string.ipv6_error))
            .setTitle(requireContext().resources.getString(R.string.dialog_title_tip))
            .setPositiveButton(requireContext().resources.getString(R.string.got_it)) { _, _ ->
            }
        val dialog = builder.create()
        bindDialog(dialog)
        dialog.show()
        DisplayUtils.applyDialogStyle(requireContext(), dialog)
    }

    private fun fetchUserInfo(triggerLabel: Boolean) {
        // Loads the account with the given trigger label, writes the ID into the drawer, applies a
        // non-empty log level and reloads the banner; an empty or null level leaves the current
        // level in place, and errors go to the base handler without retry.
        val disposable = ServiceLocator.getInstance().accountInfoUseCase.execute(AccountInfoUseCase.SaveAccountRequest(triggerLabel))
            .subscribe(
                { result ->
                    updateMenuId(result.account)
                    val level = result.logLevel
                    if (level != null && !Strings.isNullOrEmpty(level)) {
                        setLogLevel(level)
                    }
                    _fragmentHomeBinding.homeBannerView.reload()
                },
                { error -> handleError(error, false) }
            )
        disposable.bindDisposable(this.disposable)
    }

    private fun setIntercomText() {
        // Always sets the same string resource as the customer-service label.
        _fragmentHomeBinding.includeDrawerLayout.menuCsStyle.text = requireContext().getString(R.string.menu_cs_intercom)
    }

    private fun fetchNotify(refresh: Boolean) {
        // A successful load replaces urgencyNotify even with null, which hides the top notice,
        // then repaints the banner and the badge; errors are ignored and the previous state stays
        // on screen.
        val disposable = ServiceLocator.getInstance().notifyLoadUseCase.loadNotify(NotifyLoadUseCase.LoadRequest(refresh))
            .subscribe(
                { result ->
                    urgencyNotify = result.selectedItem
                    updateNotifyView()
                    updateNotifyBadge(result.unreadCount)
                },
                { }
            )
        disposable.bindDisposable(this.disposable)
    }

    private fun showConflictDialog() {
        // Returns early while another guarded dialog is up or the page is inactive; the flag flips
        // on show and back on dismiss.
        if (dialogShowing) return
        if (!isPageActive) return
        val builder = AlertDialog.Builder(requireContext())
        builder.setCancelable(false).setMessage(requireContext().resources.getString(R.string.dialog_desc_conflict))
            .setTitle(requireContext().resources.getString(R.string.dialog_title_tip))
            .setPositiveButton(requireContext().resources.getString(R.string.dialog_btn_got)) { _, _ ->
            }
            .setOnDismissListener { dialogShowing = false }
        val dialog = builder.create()
        dialog.setOnShowListener { dialogShowing = true }
        bindDialog(dialog)
        dialog.show()
        DisplayUtils.applyDialogStyle(requireContext(), dialog)
    }

    private fun showVpnModuleError() {
        // Same guard as the conflict dialog; this one reports that the VPN consent screen could
        // not be opened.
        if (dialogShowing) return
        if (!isPageActive) return
        val builder = AlertDialog.Builder(requireContext())
        builder.setCancelable(false).setMessage(requireContext().resources.getString(R.string.dialog_desc_vpn_module))
            .setTitle(requireContext().resources.getString(R.string.dialog_title_error))
            .setPositiveButton(requireContext().resources.getString(R.string.dialog_btn_ok)) { _, _ ->
            }
            .setOnDismissListener { dialogShowing = false }
        val dialog = builder.create()
        dialog.setOnShowListener { dialogShowing = true }
        bindDialog(dialog)
        dialog.show()
        DisplayUtils.applyDialogStyle(requireContext(), dialog)
    }

    /**
     * 根据未读通知数量，控制抽屉图标和图标上显示的数量角标。
     */
    private fun updateNotifyBadge(notifyCount: Int?) {
        // Example: a count of 3 switches the drawer button to the notification image and shows "3"
        // in the badge; 0, a negative count or null restore the plain image and hide the badge.
        if (notifyCount != null && notifyCount > 0) {
            _fragmentHomeBinding.btnHomeDrawer.setImageResource(R.drawable.drawer_top_notify)
            _fragmentHomeBinding.includeDrawerLayout.tvNotifySize.visibility = View.VISIBLE
            _fragmentHomeBinding.includeDrawerLayout.tvNotifySize.text = notifyCount.toString()
        } else {
            _fragmentHomeBinding.btnHomeDrawer.setImageResource(R.drawable.drawer_top)
            _fragmentHomeBinding.includeDrawerLayout.tvNotifySize.visibility = View.GONE
        }
    }

    private fun setRotateAnimation(view: View, start: Boolean) {
        if (rotateAnimator == null) {
            // One full turn from 0 to 360 degrees every 1500 ms at constant speed, repeating until
            // cancelled.
            val animator = ObjectAnimator.ofFloat(view, "rotation", 0.0f, 360.0f)
            animator.duration = 1500L
            animator.interpolator = LinearInterpolator()
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.RESTART
            rotateAnimator = animator
        }
        if (start) {
            // Start and cancel are each skipped when they would not change anything, so repeated
            // calls with the same flag do no harm; cancel leaves the icon at whatever angle it
            // reached.
            if (rotateAnimator?.isRunning != true) {
                rotateAnimator?.start()
            }
        } else {
            if (rotateAnimator?.isRunning == true) {
                rotateAnimator?.cancel()
            }
        }
    }

    private fun checkForUpdate(withLoading: Boolean, animateIcon: Boolean, showResult: Boolean) {
        // withLoading wraps the request in the loading dialog, animateIcon spins the drawer's
        // refresh icon, and showResult decides whether a success opens the update dialog and a
        // failure offers a retry.
        var observable = ServiceLocator.getInstance().checkUpdateUseCase.execute(CheckUpdateUseCase.CheckRequest())
        if (withLoading) {
            observable = observable.compose(
                LoadingDialogHelper.loadingTransformer<CheckUpdateUseCase.ResponseValue>()
            )
        }
        // updateCheckRunning works as an in-flight flag for the update check. It is set when the
        // request is subscribed and cleared on the first result or on error. The check_update
        // click only starts a check while it is false, so repeated taps don't stack requests.
        val disposable = observable
            .doOnSubscribe {
                if (!updateCheckRunning) {
                    updateCheckRunning = true
                }
                if (animateIcon) {
                    setRotateAnimation(_fragmentHomeBinding.includeDrawerLayout.autoRenewIcon, true)
                }
            }
            .doOnNext {
                if (updateCheckRunning) {
                    updateCheckRunning = false
                }
                if (animateIcon) {
                    setRotateAnimation(_fragmentHomeBinding.includeDrawerLayout.autoRenewIcon, false)
                }
            }
            .doOnError {
                if (updateCheckRunning) {
                    updateCheckRunning = false
                }
                if (animateIcon) {
                    setRotateAnimation(_fragmentHomeBinding.includeDrawerLayout.autoRenewIcon, false)
                }
            }
            .subscribe(
                { result ->
                    val updateInfoResponse = result.updateInfo
                    // Success marks the check as done for this version code, which sends later
                    // check_update taps to the stored response.
                    ADFreeBaseApplication.getPreferences().encode("user_has_check_update", true)
                    val mmkv = ADFreeBaseApplication.getPreferences()
                    val gsonBuilder = GsonBuilder()
                    gsonBuilder.disableHtmlEscaping()
                    mmkv.encode("app_version_updateInfo_v2", gsonBuilder.create().toJson(updateInfoResponse))
                    if (showResult) {
                        showUpdateDialog(updateInfoResponse)
                    }
                    // Any successful result raises the version tip, whether or not the result
                    // dialog was shown.
                    hasUpdate = true
                    updateNotifyView()
                    val notice = result.updateInfo.notice
                    // A notice carried inside the update info is shown through the base dialog
                    // handler after the tip is updated.
                    if (notice != null) {
                        handleApiDialog(notice)
                    }
                },
                { error ->
                    if (showResult) {
                        handleError(error, true, resources.getString(R.string.toast_net_error), object : ErrorAction {
                            override fun onRetry() {
                                checkForUpdate(withLoading, animateIcon, showResult)
                            }
                        })
                    }
                }
            )
        disposable.bindDisposable(this.disposable)
    }

    private fun showUpdateDialog(updateInfoResponse: UpdateInfoResponse) {
        val downloadUrl = updateInfoResponse.downloadUrl
        val packageName = requireContext().packageName
        // A download URL containing this app's package name, ignoring case, is treated as a store
        // link and gets the store dialog; any other URL gets the server's title and description
        // with Update and Later buttons.
        if (downloadUrl.contains(packageName, ignoreCase = true)) {
            if (dialogShowing) return
            if (!isPageActive) return
            val builder = AlertDialog.Builder(requireContext())
            builder.setCancelable(false)
            builder.setTitle(requireContext().getString(R.string.dialog_title_tip))
            builder.setMessage(requireContext().getString(R.string.dialog_googleplay_upgrade_desc))
            // The store dialog cannot be cancelled and has only this button, which opens the
            // download URL through AppStoreHelper.
            builder.setPositiveButton(requireContext().getString(R.string.btn_go_google)) { dialog, _ ->
                dialog?.dismiss()
                AppStoreHelper.openStoreLink(requireContext(), updateInfoResponse.downloadUrl)
            }
            builder.setOnDismissListener { dialogShowing = false }
            val dialog = builder.create()
            dialog.setOnShowListener { dialogShowing = true }
            bindDialog(dialog)
            dialog.show()
            DisplayUtils.applyDialogStyle(requireContext(), dialog)
        } else {
            if (dialogShowing) return
            if (!isPageActive) return
            val builder = AlertDialog.Builder(requireContext())
            builder.setCancelable(false)
            builder.setTitle(updateInfoResponse.title)
            builder.setMessage(updateInfoResponse.desc)
            // Update hands the whole response to the activity's update flow.
            builder.setPositiveButton(requireContext().resources.getString(R.string.dialog_btn_update)) { dialog, _ ->
                dialog?.dismiss()
                (requireActivity() as BaseSwipeBackActivity).showUpdate(updateInfoResponse)
            }
            // Later leaves the update for the drawer: the upgrade marker replaces the refresh icon
            // there.
            builder.setNegativeButton(requireContext().resources.getString(R.string.dialog_btn_update_later)) { dialog, _ ->
                dialog?.dismiss()
                _fragmentHomeBinding.includeDrawerLayout.menuVersionUpgrade.visibility = View.VISIBLE
                _fragmentHomeBinding.includeDrawerLayout.autoRenewIcon.visibility = View.GONE
            }
            builder.setOnDismissListener { dialogShowing = false }
            val dialog = builder.create()
            dialog.setOnShowListener { dialogShowing = true }
            bindDialog(dialog)
            dialog.show()
            DisplayUtils.applyDialogStyle(requireContext(), dialog)
        }
    }

    private fun onVpnPermissionDenied() {
        // The denial is logged and reported with Approved=false before the page check, so the
        // report is sent even when no dialog can be shown.
        AppDiagnostics.log("User cancels VPN authorization")
        val params = EventParams()
        params.put("Approved", false)
        PerfReporter.report(params, 3, "Perm_Result")
        if (!isPageActive) return
        val builder = AlertDialog.Builder(requireContext())
        builder.setCancelable(false)
        builder.setTitle(requireContext().resources.getString(R.string.dialog_vpn_perm_tip_title))
        builder.setMessage(requireContext().resources.getString(R.string.dialog_vpn_perm_desc))
        builder.setPositiveButton(requireContext().resources.getString(R.string.dialog_btn_again_ask_perm)) { dialog, _ ->
            dialog?.dismiss()
            // The retry reuses the stored consent intent, and requestVpnPermission calls prepare
            // again when that is null.
            requestVpnPermission(vpnPermissionIntent)
        }
        val dialog = builder.create()
        bindDialog(dialog)
        dialog.show()
        DisplayUtils.applyDialogStyle(requireContext(), dialog)
    }

    private fun onPermissionResult(granted: Boolean) {
        // The connecting dialog opens in both cases; only a grant returned from the consent screen
        // is reported as Approved=true.
        showConnectingDialog()
        if (granted) {
            val params = EventParams()
            params.put("Approved", true)
            PerfReporter.report(params, 3, "Perm_Result")
        }
    }

    private fun setLogLevel(message: String?) {
        // The raw string goes to IxbeVanManager unchanged before it is mapped for the proxy.
        IxbeVanManager.getInstance().setLogLevel(message)
        val textColor: Int
        // Mapping for the proxy: "debug" gives 1, "trace" gives 0, and anything else, null or an
        // empty string included, gives 2 and clears the stored level. Example: "info" leaves the
        // label as the plain menu_log text and sends 2.
        val logLevel: Long = when (message) {
            "debug" -> {
                this.logLevel = message
                _fragmentHomeBinding.includeDrawerLayout.tvUpLog.text =
                    requireContext().getString(R.string.menu_log) + " [Debug]"
                // All three branches pick the same common_white colour.
                textColor = ContextCompat.getColor(requireContext(), R.color.common_white)
                1L
            }
            "trace" -> {
                this.logLevel = message
                _fragmentHomeBinding.includeDrawerLayout.tvUpLog.text =
                    requireContext().getString(R.string.menu_log) + " [Trace]"
                textColor = ContextCompat.getColor(requireContext(), R.color.common_white)
                0L
            }
            else -> {
                this.logLevel = null
                _fragmentHomeBinding.includeDrawerLayout.tvUpLog.text = requireContext().getString(R.string.menu_log)
                textColor = ContextCompat.getColor(requireContext(), R.color.common_white)
                2L
            }
        }
        _fragmentHomeBinding.includeDrawerLayout.tvUpLog.setTextColor(textColor)
        // The mapped number is handed to the proxy service through its async setter.
        ProxyServiceManager.getInstance().setLogLevelAsync(logLevel)
    }

    private fun submitLog() {
        // Uploads the logs with the loading overlay up from subscribe until the first result or an
        // error; these callbacks set view visibility directly.
        val disposable = ServiceLocator.getInstance().submitUseCase.execute(SubmitUseCase.SubmitRequest())
            .doOnSubscribe { _fragmentHomeBinding.homeLoading.visibility = View.VISIBLE }
            .doOnNext { _fragmentHomeBinding.homeLoading.visibility = View.GONE }
            .doOnError { _fragmentHomeBinding.homeLoading.visibility = View.GONE }
            .subscribe(
                { result ->
                    showSnackBar(requireContext().resources.getString(R.string.toast_log_success))
                    val notice = result.notice
                    if (notice != null) {
                        handleApiDialog(notice)
                    }
                    val level = result.logLevel
                    if (level != null) {
                        setLogLevel(level)
                    }
                },
                { error ->
                    handleError(error, true, resources.getString(R.string.toast_net_error), object : ErrorAction {
                        override fun onRetry() {
                            submitLog()
                        }
                    })
                }
            )
        disposable.bindDisposable(this.disposable)
    }

}
