/*
 * A debug screen for trying out app functions: it shows a JSON dump of account fields, preferences
 * and the remote, ad and app configs, and it has buttons that fetch the API server's /ip response,
 * flip the remote-config preference, stress-write logs, upload logs through three use cases, clear
 * logs and open the log viewer. Most actions follow one pattern: an RxJava Observable does the
 * work on the io scheduler, the result is observed on the main thread, the chain is wrapped by
 * LoadingDialogHelper.loadingTransformer, and a pair of handlers shows a snackbar. Each
 * subscription is handed to bindDisposable with the fragment's `disposable`. `binding` is inflated
 * in onCreateView and must exist before onPageViewCreated wires the toolbar and buttons. The
 * fragment registers with EventBus once its view is created and unregisters in onDestroy.
 */
package app.debug.funtest

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.vpn.client.main.R
import sdk.vpn.free.core.bean.ads.AdConfigCodec
import app.event.EventMessage
import app.test.binding.FragmentFunTestBinding
import app.ads.DynamicConfigManager
import app.ads.LoadingDialogHelper
import app.ads.ServiceLocator
import app.vpn.client.main.manager.log.LogFileWriter
import account.usecase.LogcatUploadUseCase
import account.usecase.LogFileUploadUseCase
import account.usecase.SubmitUseCase
import app.page.dialog.BaseVpnFragment
import app.page.dialog.bindDisposable
import app.resources.AppDiagnostics
import app.util.DisplayUtils
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.norroro.thumb.up.pages.log.ShowLogMsgActivity
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import com.google.gson.GsonBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * debug功能测试界面
 */
class FunTestFragment : BaseVpnFragment() {

    /**
     * Inflates without attaching to the container (attachToRoot false), because the fragment
     * framework adds the returned root itself. This is where `binding` gets its value, so every
     * later method depends on this running first.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentFunTestBinding.inflate(inflater,container,false)
        return binding.root
    }

    /**
     * Casts the host to BaseSwipeBackActivity, so this fragment only works inside that activity
     * type; any other host throws ClassCastException here.
     */
    override fun onPageViewCreated(view: View, savedInstanceState: Bundle?) {
        // 顶部返回头部设置和点击事件
        (requireActivity() as BaseSwipeBackActivity).setSupportActionBar(binding.select_line_toolbar)
        // The support action bar exists only after setSupportActionBar above, which is why it is
        // read back afterwards and null-checked rather than read first.
        val supportActionBar = (requireActivity() as BaseSwipeBackActivity).supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.elevation = DisplayUtils.dpToPx(requireContext(), 4f)
        }
        // The toolbar's navigation (up) icon finishes the whole host activity instead of popping a
        // back stack.
        binding.select_line_toolbar.setNavigationOnClickListener(::onBackClick)

        // 设置透明状态栏
        DisplayUtils.setStatusBarTransparent(requireActivity())

        // 绑定点击事件
        bindClickListeners()

        // 注册回调监听
        EventBus.getDefault().register(this)
    }

    /**
     * Returns the content layout under the toolbar rather than `binding.root`, so the toolbar is
     * not part of the page view handed to the base class.
     */
    override fun getPageView(): View {
        return binding.content_layout
    }

    /**
     * Undoes the EventBus.register in onPageViewCreated; without it the bus keeps a reference to
     * this fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    // <editor-fold desc="点击事件">
    private fun bindClickListeners() {

        // 显示app配置文件回调信息
        showAppInfo()

        // 获取Ip地址
        binding.btn_get_app_local_ip.setOnClickListener(::onFetchIpClick)

        // 获取浏览器Ip地址
        binding.btn_get_browser_local_ip.setOnClickListener(::openIpInfoPage)

        // 切换firebase开关
        binding.btn_control_remote_config.setOnClickListener(::toggleFirebaseRemoteConfig)

        // 写入debug日志
        binding.btn_write_log.setOnClickListener(::onWriteLogsClick)

        // 写入unicode日志
        binding.btn_write_log_one_line.setOnClickListener(::onUnicodeLogClick)

        // 日志定时写入
        binding.btn_write_log_sync.setOnClickListener(::onTimedLogClick)

        // 上传日志直接到服务器
        binding.btn_upload_log_by_path.setOnClickListener(::onUploadCachedClick)

        // 上传异步任务到服务器
        binding.btn_auto_upload_log_by_path.setOnClickListener(::onAutoUploadClick)

        //上传定时任务日志到服务器
        binding.btn_catch_error.setOnClickListener(::onUploadJobClick)

        // 清除所有日志
        binding.btn_clear_log.setOnClickListener(::onClearLogsClick)

        // 查看日志
        binding.btn_show_log.setOnClickListener(::onShowLogClick)
    }

    private fun onFetchIpClick(view: View) {
        // fetchIpAddress runs inside Observable.create, so the blocking HTTP call happens on the
        // io thread, and the text view is only touched in showIpAddress/showIpError on the main
        // thread.
        Observable.create<String> { emitter -> fetchIpAddress(emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingDialogHelper.loadingTransformer())
            .subscribe(::showIpAddress, ::showIpError)
            .bindDisposable(disposable)
    }

    private fun openIpInfoPage(view: View) {
        // Same endpoint as fetchIpAddress, but opened in another app, so its answer can be set
        // beside the one fetched in-process. Without an app that handles the view intent nothing
        // is opened.
        val url = ipCheckUrl()
        // Uses the same ipCheckUrl as the in-process fetch.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * The address check is served by the API server this build points at (the api_base_url
     * setting), so no outside host is called.
     */
    private fun ipCheckUrl(): String = ADFreeBaseApplication.getInstance().getApiBaseUrl() + "/ip"

    private fun toggleFirebaseRemoteConfig(view: View) {
        // An unset key reads as true, so on a fresh install the first tap stores false. The local
        // name `switchState` holds the old value, and the stored value is its negation.
        var switchState = ADFreeBaseApplication.getPreferences().getBoolean("KEY_IS_SUPPORT_FIREBASE_REMOTE_CONFIG", true)
        ADFreeBaseApplication.getPreferences().putBoolean("KEY_IS_SUPPORT_FIREBASE_REMOTE_CONFIG", !switchState)
        // showAppInfo runs before refreshFirebaseConfig, so the IsSupportFirebaseRemoteConfig line
        // shows the new flag at once, while the remote-config sections still show whatever values
        // were held before the refresh.
        showAppInfo()
        DynamicConfigManager.getInstance().refreshFirebaseConfig()
    }

    private fun onWriteLogsClick(view: View) {
        writeDebugLogs()
    }

    private fun onUnicodeLogClick(view: View) {
        startUnicodeLogs()
    }

    private fun onTimedLogClick(view: View) {
        startTimedLogs()
    }

    private fun onUploadCachedClick(view: View) {
        uploadCachedLogs()
    }

    private fun onAutoUploadClick(view: View) {
        autoUploadLogs()
    }

    private fun onUploadJobClick(view: View) {
        uploadLogJob()
    }

    private fun onClearLogsClick(view: View) {
        clearLogs()
    }

    private fun onShowLogClick(view: View) {
        // Opens the log viewer as its own activity; no result is expected back.
        startActivity(Intent(requireContext(), ShowLogMsgActivity::class.java))
    }

    private fun onBackClick(view: View) {
        requireActivity().finish()
    }
    // </editor-fold>

    // <editor-fold desc="application 信息展示" >
    private fun showAppInfo() {
        val sb = StringBuilder().apply {
            append("----------->base info<-----------\n")
            append(GsonBuilder().apply { setPrettyPrinting(); disableHtmlEscaping() }
                .create().toJson(mapOf("GID" to ADFreeBaseApplication.getInstance().getGid(),
                    "RID" to ADFreeBaseApplication.getInstance().getRid(),
                    "UserCountry" to DynamicConfigManager.getInstance().getCurrentCountry(),
                    "AccountRegisterTime" to SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(
                        Date(ADFreeBaseApplication.getPreferences().getLong(
                            "APP_ACCOUNT_REGISTER_TIMER", 0) * 1000L)),
                    "HasLinkSuccess" to ADFreeBaseApplication.getPreferences().getBoolean("First_Conn_VPN_Success", false),
                    "IsSupportFirebaseRemoteConfig" to ADFreeBaseApplication.getPreferences().getBoolean("KEY_IS_SUPPORT_FIREBASE_REMOTE_CONFIG", true),
                    "ConnectTimeInit" to DynamicConfigManager.getInstance().getVpnDefaultDuration(),
                    "ConnectTimeStep" to DynamicConfigManager.getInstance().getVpnStepDuration(),
                    "ConnectTimeSafe" to DynamicConfigManager.getInstance().getVpnMaxDuration(),
                ))).append("\n")

            // Shows the values as received next to the parsed values below, so the two can be
            // compared when parsing goes wrong.
            append("----------->remote config origin value<-----------\n")
            append(GsonBuilder().apply { setPrettyPrinting(); disableHtmlEscaping() }
                .create().toJson(DynamicConfigManager.getInstance().getFirebaseConfigValues())).append("\n")

            append("----------->remote config parse value<-----------\n")
            append(GsonBuilder().apply { setPrettyPrinting(); disableHtmlEscaping() }
                .create().toJson(DynamicConfigManager.getInstance().getRemoteConfigs())).append("\n")

            append("----------->register ad config  value<-----------\n")
            // The cached ad config string is decoded only when the key is present. A missing key
            // gives null, and Gson renders null as the literal text null instead of failing.
            append(
                GsonBuilder().apply { setPrettyPrinting(); disableHtmlEscaping() }.create().toJson(
                    ADFreeBaseApplication.getPreferences().getString("KEY_AD_CONFIG_CACHE_FOR_REGISTER", null)
                        ?.let { AdConfigCodec.decode(it) }
                )
            ).append("\n")

            // Same decoding as the register section, but for the config cached under
            // KEY_AD_CONFIG_CACHE_LOAD_ACCOUNT.
            append("----------->information ad config  value<-----------\n")
            append(
                GsonBuilder().apply { setPrettyPrinting(); disableHtmlEscaping() }.create()
                    .toJson(ADFreeBaseApplication.getPreferences().getString("KEY_AD_CONFIG_CACHE_LOAD_ACCOUNT", null)
                        ?.let { AdConfigCodec.decode(it) })
            ).append("\n")

            append("----------->App config  value<-----------\n")
            append(
                GsonBuilder().apply { setPrettyPrinting(); disableHtmlEscaping() }.create()
                    .toJson(ADFreeBaseApplication.getInstance().appConfig)
            )
        }.toString()
        // Called from bindClickListeners and again after each toggle, so the text always reflects
        // the preferences at the time of the last call; it does not refresh on its own.
        binding.tv_soft_info.text = sb
    }
    // </editor-fold>

    // <editor-fold desc="写入debug日志" >
    private fun writeDebugLogs() {
        // Writes 5000 identical long lines (index 0 to 4999) through AppDiagnostics.writeLog to
        // load the log file. If writeLog throws, Observable.create sends the exception to
        // writeDebugLogFailed.
        Observable.create<Boolean> { emitter ->
            for (index in 0..4999) {
                AppDiagnostics.writeLog("index = $index asjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgd debug log")
                // Success is emitted only after the last write, so the loading dialog stays up for
                // the whole loop. Checking index 4999 inside the loop has the same effect as
                // emitting after the loop ends.
                if (index == 4999) {
                    emitter.onNext(true)
                    emitter.onComplete()
                }
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingDialogHelper.loadingTransformer())
            .subscribe(::writeDebugLogSuccess, ::writeDebugLogFailed)
            .bindDisposable(disposable)
    }

    private fun startUnicodeLogs() {
        // Writes a single line that mixes ASCII, CJK characters and a surrogate-pair escape, to
        // check that multi-byte and supplementary characters survive the log writer's encoding.
        Observable.create<Boolean> { emitter ->
            AppDiagnostics.writeLog("asjhdg 你好 \uD83D\uDC4B  asjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgd debug log")
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingDialogHelper.loadingTransformer())
            .subscribe(::unicodeLogSuccess, ::unicodeLogFailed)
            .bindDisposable(disposable)
    }

    private fun startTimedLogs() {
        // Paces 5000 LogFileWriter.write calls at one per 30 ms, so the run blocks its io thread
        // for at least 5000 × 30 ms = 150 s, with the loading dialog shown throughout.
        Observable.create<Boolean> { emitter ->
            for(i in 0..4999) {
                // Each write returns a stream of bytes whose results are dropped. The explicit
                // no-op error handler keeps a failed write from reaching RxJava's global error
                // handler as an OnErrorNotImplementedException. The loop does not wait for each
                // write to finish; only the sleep sets the pace.
                LogFileWriter.write("index = $i asjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgd debug log")
                    .subscribe(::noOpBytes, ::noOpError)
                // Thread.sleep can throw InterruptedException if the chain is disposed mid-run.
                // Inside Observable.create that becomes an error signal.
                Thread.sleep(30)
                if (i == 4999) {
                    emitter.onNext(true)
                    emitter.onComplete()
                }
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingDialogHelper.loadingTransformer())
            .subscribe(::writeLogSuccess, ::writeLogFailed)
            .bindDisposable(disposable)
    }

    private fun writeDebugLogSuccess(result: Boolean?) {
        showSnackBar("write log success")
    }

    private fun writeDebugLogFailed(throwable: Throwable) {
        showSnackBar("write log failed")
    }

    private fun writeLogSuccess(result: Boolean?) {
        showSnackBar("write log success")
    }

    private fun writeLogFailed(throwable: Throwable) {
        showSnackBar("write log failed")
    }

    private fun unicodeLogSuccess(result: Boolean?) {
        showSnackBar("write log success")
    }

    private fun unicodeLogFailed(throwable: Throwable) {
        showSnackBar("write log failed")
    }
    // </editor-fold>

    // <editor-fold desc="获取应用ip地址" >
    private fun fetchIpAddress(emitter: ObservableEmitter<String>) {
        // Called from onFetchIpClick's Observable, so it runs on the io thread; it must not be
        // called on the main thread, where Android forbids network I/O.
        var urlConnection: HttpURLConnection? = null
        try {
            val url = URL(ipCheckUrl())
            // The connection is wrapped by Firebase Performance so the request is recorded; the
            // cast holds for http and https URLs.
            urlConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            urlConnection.requestMethod = "GET"
            // Both timeouts are 5000 ms, one for connecting and one for each blocking read, so a
            // slow server can delay the result by about 10 s or more before an exception is
            // emitted.
            urlConnection.connectTimeout = 5000
            urlConnection.readTimeout = 5000
            // The nested use blocks close the reader, stream reader and input stream in reverse
            // order even when reading throws. finally then disconnects the connection on both
            // paths.
            urlConnection.inputStream.use { input ->
                InputStreamReader(input).use { streamReader ->
                    BufferedReader(streamReader).use { reader ->
                        val stringBuilder = StringBuilder()
                        var inputString: String? = null
                        while (reader.readLine().also { inputString = it } != null) {
                            stringBuilder.append(inputString)
                        }
                        emitter.onNext(stringBuilder.toString())
                        emitter.onComplete()
                    }
                }
            }
        } catch (e: Exception) {
            emitter.onError(e)
            emitter.onComplete()
        } finally {
            urlConnection?.disconnect()
        }
    }

    private fun showIpAddress(ipAddress: String) {
        binding.tv_app_ip_info.text = "App Ip: $ipAddress"
    }

    private fun showIpError(throwable: Throwable) {
        // Shows the throwable's toString, which includes the exception class name as well as its
        // message.
        binding.tv_app_ip_info.text = "App Ip get Failed: $throwable"
    }
    // </editor-fold>

    // <editor-fold desc="上传、清除等日志相关事项" >
    private fun uploadCachedLogs() {
        // No subscribeOn or observeOn is applied here, so threading follows whatever the submit
        // use case's Observable uses. The false argument is passed through unchanged.
        ServiceLocator.getInstance()
            .submitUseCase
            .execute(SubmitUseCase.SubmitRequest(false))
            .compose(LoadingDialogHelper.loadingTransformer())
            .subscribe(::uploadRemoteLogSuccess, ::uploadRemoteLogFailed)
            .bindDisposable(disposable)
    }

    private fun uploadRemoteLogSuccess(uploadResult: SubmitUseCase.SubmitResult) {
        showSnackBar("upload log success")
    }

    private fun uploadRemoteLogFailed(throwable: Throwable) {
        showSnackBar("upload log failed")
    }

    private fun autoUploadLogs() {
        // Uploads the diagnostics log only once: if AppDiagnostics already marks it as uploaded,
        // the chain fails at once with the localized toast_log_failed text as its message.
        Observable.create<LogFileUploadUseCase.UploadResult> { emitter ->
            if (AppDiagnostics.isLogUploaded()) {
                // The message is read from the application's resources rather than the fragment's,
                // so it does not need an attached context on the io thread.
                emitter.onError(Throwable(ADFreeBaseApplication.getInstance().resources.getString(R.string.toast_log_failed)))
                emitter.onComplete()
            } else {
                // The log file is prepared before the request is built, because the request
                // carries AppDiagnostics.logPath and the upload reads that file.
                AppDiagnostics.prepareLogFile()
                // The uploaded flag is set to true on each result and back to false on error, so
                // after a failed upload the next tap tries again. The inner result or error is
                // forwarded to the outer emitter.
                ServiceLocator.getInstance()
                    .logFileUploadUseCase
                    .execute(
                        LogFileUploadUseCase.UploadRequest(
                            AppDiagnostics.logPath, "vpn_connect_error_log"))
                    .doOnNext { AppDiagnostics.setLogUploaded(true) }
                    .doOnError { AppDiagnostics.setLogUploaded(false) }
                    .subscribe({
                        emitter.onNext(it)
                        emitter.onComplete()
                    }, {
                        emitter.onError(it)
                        emitter.onComplete()
                    })
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingDialogHelper.loadingTransformer())
            .doOnSubscribe { start: Disposable -> noOpStart(start) }
            .doOnNext { result: LogFileUploadUseCase.UploadResult -> noOpAutoUpload(result) }
            .doOnError { throwable: Throwable -> noOpAutoUploadError(throwable) }
            .subscribe(::autoUploadSuccess, ::autoUploadFailed)
            .bindDisposable(disposable)
    }

    /**
     * Hooks for the subscribe, next and error stages of the auto-upload chain. They are empty, so
     * what reaches autoUploadSuccess and autoUploadFailed is unchanged; code placed here runs on
     * the main thread, after observeOn.
     */
    private fun noOpStart(disposable: Disposable) {

    }

    private fun noOpAutoUpload(result: LogFileUploadUseCase.UploadResult) {

    }

    private fun noOpAutoUploadError(throwable: Throwable) {

    }

    private fun autoUploadSuccess(uploadResult: LogFileUploadUseCase.UploadResult) {
        showSnackBar("auto upload log success")
    }

    private fun autoUploadFailed(throwable: Throwable) {
        showSnackBar("auto upload log failed")
    }

    //上传定时任务同步到服务器
    private fun uploadLogJob() {
        // As with uploadCachedLogs, this applies no schedulers, so threading comes from the logcat
        // use case's Observable. The request passes true.
        ServiceLocator.getInstance().logcatUploadUseCase
            .execute(LogcatUploadUseCase.LogUploadRequest(true))
            .compose(LoadingDialogHelper.loadingTransformer())
            .subscribe(::uploadJobSuccess, ::uploadJobFailed)
            .bindDisposable(disposable)
    }

    private fun uploadJobSuccess(result: LogcatUploadUseCase.LogUploadResult) {
        showSnackBar("upload log success")
    }

    private fun uploadJobFailed(throwable: Throwable) {
        showSnackBar("upload log failed")
    }

    //清除文件到期日志
    private fun clearLogs() {
        // isLogFileExist is read before deleteOldLogs, so the log line written afterwards records
        // whether a file existed before deletion. The logSize in that line is read after deletion.
        Observable.create<Boolean> { emitter: ObservableEmitter<Boolean> ->
            val existResult = AppDiagnostics.isLogFileExist
            AppDiagnostics.deleteOldLogs()
            // Writes a line into the log right after clearing it, so the log is not left empty;
            // the line carries the post-deletion size and the earlier existence flag.
            AppDiagnostics.writeLog("upload Log Success, delete old "
                    + AppDiagnostics.logSize
                    + " = " + existResult)
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingDialogHelper.loadingTransformer())
            .subscribe(::clearLogSuccess, ::clearLogFailed)
            .bindDisposable(disposable)
    }

    private fun clearLogSuccess(result: Boolean?) {
        showSnackBar("clear log success")
    }

    private fun clearLogFailed(throwable: Throwable) {
        showSnackBar("clear log failed")
    }
    // </editor-fold>

    private fun noOpBytes(bytes: ByteArray) {

    }

    /**
     * Empty handlers for each LogFileWriter.write in startTimedLogs. They exist to give the
     * subscription an error consumer.
     */
    private fun noOpError(throwable: Throwable) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: EventMessage) {

    }

    /**
     * Assigned in onCreateView. Any access before that, for example from a click that arrives
     * after the view is gone, throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentFunTestBinding
}
