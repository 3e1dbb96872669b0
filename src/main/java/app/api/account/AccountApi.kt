/*
 * Sends three backend requests and exposes each as an RxJava Observable: an account refresh (PATCH
 * to /device), a log upload (POST to /app/log) and a device login (POST to /device). A public
 * method on the singleton creates an outer Observable and passes its emitter to a matching perform
 * function in the companion. That function builds a request template and a body, then opens an
 * inner Observable on the io scheduler that asks IxbeVanManager for an IxbeVan agent. A Caller
 * consumer starts a Firebase HttpMetric and calls the agent, and a Callback parses the reply into
 * a response bean, maps failure strings to exceptions and feeds the inner emitter. Each perform
 * function's subscriber turns the bean into a result value for the outer emitter, whose doOn hooks
 * record performance events and preference flags.
 */
package app.api.account

import android.text.TextUtils
import app.R
import app.ads.DynamicConfigManager
import app.ixbevan.ApiRequestFailureLogger
import app.ixbevan.ApiRequestStartLogger
import app.ixbevan.ApiRequestSuccessLogger
import app.ixbevan.IxbeVanManager
import app.bean.Account
import app.bean.ApiAccountResponse
import app.bean.ApiResponse
import app.bean.MonitorInfo
import app.bean.SuccessResponse
import app.bean.UploadLogResponse
import app.bean.error.ErrorUtils
import app.event.AccountGidRidChanged
import app.event.ApiMonitorInfoResultNull
import app.network.method.ApiMethodResolver
import app.analytics.EventParams
import app.perf.PerfReporter
import app.resources.AppDiagnostics
import app.resources.AppLog
import app.resources.CarrierInfo
import app.resources.DeviceUtils
import app.resources.VirtualDeviceChecker
import app.resources.push.PushSupport
import app.timing.StartTimeHolder
import app.vpn.proxy.manager.ProxyServiceManager
import app.vpn.repository.AccountRequestValue
import app.vpn.repository.AccountResult
import app.vpn.repository.LoginResponseValue
import app.vpn.repository.UploadLogResult
import com.google.common.base.Strings
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.HttpMetric
import com.google.gson.GsonBuilder
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.APIResponseException
import com.valtavo.logic.core.bean.exception.APIUpgradeException
import com.valtavo.logic.core.bean.exception.RidNotMatchException
import com.valtavo.logic.core.bean.exception.UseCaseException
import falconapi.IxbeVan
import falconapi.ApiResult
import falconapi.AsyncCallback
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Locale

/**
 * Singleton front for the account, log and login calls. The request plumbing lives in the
 * companion so the static Caller and Callback classes can share it. The instance itself holds only
 * the first-request flag.
 */
class AccountApi {

    /**
     * Read and cleared together under synchronized(this) in loadAccount, so only the first
     * loadAccount call on this instance sees true. That snapshot affects only performance
     * reporting, because performLoadAccount always passes false to its Caller.
     */
    private var firstRequest = true

    companion object {
        /**
         * Volatile, so a thread that skips the lock in getInstance still sees a fully built
         * instance written by another thread.
         */
        @Volatile
        private var instance: AccountApi? = null

        /**
         * Double-checked locking: the unlocked check avoids taking the class monitor once the
         * instance exists, and the locked check stops two racing threads from each building one.
         */
        fun getInstance(): AccountApi {
            if (instance == null) {
                synchronized(AccountApi::class.java) {
                    // Needed because a second thread may have waited on the monitor while the
                    // first one created the instance.
                    if (instance == null) {
                        instance = AccountApi()
                    }
                }
            }
            // Non-null at this point because either the outer check found an instance or the
            // locked block has just set one.
            return instance!!
        }

        /**
         * Builds the JSON body for the account refresh from device data, the push token,
         * preference flags and carrier info. It then runs the agent request on the io scheduler. A
         * parsed ApiAccountResponse goes through onAccountLoaded and any failure goes through
         * onAccountError, so the caller's emitter gets exactly what those two functions emit.
         */
        fun performLoadAccount(
            func: String,
            pushToken: String,
            pushTokenChannel: String,
            requestValue: AccountRequestValue,
            emitter: ObservableEmitter<AccountResult>
        ) {
            // Same /device path as performLogin. The two requests differ by the PATCH method and
            // the "general" classify value in the template.
            val uri = ADFreeBaseApplication.INSTANCE.getApiBaseUrl() + "/device"

            // Describes the request to the agent rather than forming the body. It is serialized to
            // JSON as paramsJson and handed to callAPI next to the body bytes. The "type" value is
            // "json" here and "binary" in the log upload.
            val template = mapOf(
                "method" to "PATCH",
                "classify" to "general",
                "uri" to uri,
                "type" to "json"
            )

            val gson = GsonBuilder().apply { disableHtmlEscaping() }.create()
            // A HashMap, so the key order in the serialized body follows hashing and not the order
            // of insertion below.
            val param = HashMap<String, Any>()
            param["brand"] = DeviceUtils.getBrand()
            param["type"] = DeviceUtils.getType()
            // Both push keys are left out when the token is empty. loadAccount passes an empty
            // token when push is unavailable or the current country is "cn", so push_channel never
            // goes out without push_token.
            if (!Strings.isNullOrEmpty(pushToken)) {
                param["push_token"] = pushToken
                param["push_channel"] = pushTokenChannel
            }
            // The apps list is sent only when the request value supplies one. A null list leaves
            // the key out instead of sending JSON null.
            val apps = requestValue.getApps()
            if (apps != null) {
                param["apps"] = apps
            }
            // A stored timestamp of zero, which is also the default for a missing key, means no
            // connection has succeeded yet. In that case neither country nor is_connected is
            // added.
            if (ADFreeBaseApplication.getPreferences().getLong("first_connected_succeed_tip", 0L) != 0L) {
                // 已连接成功至少一次
                val country =
                    DynamicConfigManager.getInstance().getCurrentCountry()
                // A null country is simply left out, while is_connected is still sent as 1.
                if (country != null) {
                    param["country"] = country
                }
                param["is_connected"] = 1
            }
            // Appsflyer
            if (!ADFreeBaseApplication.getPreferences()
                    .getBoolean("AppsFlyerCampaignUploaded", true)
            ) {
                // These campaign fields are read only while "AppsFlyerCampaignUploaded" is stored
                // as false. A missing key defaults to true and sends nothing. markCampaignUploaded
                // sets the flag back to true after a load emits a result, so the fields ride along
                // until one refresh succeeds.
                ADFreeBaseApplication.getPreferences()
                    .getString("AppsFlyerCampaign", null)?.let {
                        // Each of the two campaign strings is added on its own, so a stored
                        // campaign with no stored source sends only source_campaign.
                        param["source_campaign"] = it
                    }
                ADFreeBaseApplication.getPreferences().getString("AppsFlyerSource", null)
                    ?.let {
                        param["source_platform"] = it
                    }
            }
            // MCC_MNC
            CarrierInfo.getMccMnc()?.let {
                // Left out when the carrier lookup returns null.
                param["mcc_mnc"] = it
            }
            // Serialized once, outside the inner Observable, so the body is fixed at subscription
            // time of the outer Observable and reused by the log line and the agent call.
            val bodyJson = gson.toJson(param)

            // The inner Observable connects the agent's callback style to Rx. The Caller receives
            // the IxbeVan and issues the request, while the ErrorHandler forwards a failure to
            // obtain the agent as an error.
            Observable.create<ApiResponse> { innerEmitter ->
                val uri = template["uri"] as String
                // These locals shadow the outer uri and read the same values back out of the
                // template map. The casts hold because every template value is a String.
                val method = template["method"] as String
                // A fresh Gson with the same escaping setting, so the template's URL keeps
                // characters such as = and & unescaped.
                val paramsJson = GsonBuilder().apply { disableHtmlEscaping() }.create().toJson(template)
                // Size of the body in UTF-8 bytes, used only in the log line. For example, the
                // body {"brand":"x"} has 13 ASCII characters and gives 13, while non-ASCII
                // characters add two to four bytes each.
                val length = bodyJson?.toByteArray(Charsets.UTF_8)?.size ?: 0

                var msg =
                    "IxbeVanTools call api:[Start][$func][$uri][$method] $paramsJson bodyLength=$length requestBody=$bodyJson"
                AppLog.log("IxbeVanTools", msg)
                AppDiagnostics.record(msg)

                // The agent source takes two consumers. LoadAccountCaller receives the IxbeVan and
                // sends the request, and LoadAccountErrorHandler forwards a failure to obtain it.
                // The flags false and true make a "network" failure map to code -12 and make a
                // "changed" failure clear the stored account.
                IxbeVanManager.getInstance().getAgent()
                    .subscribe(
                        LoadAccountCaller(
                            uri,
                            method,
                            paramsJson,
                            bodyJson?.toByteArray(),
                            func,
                            innerEmitter,
                            false,
                            true
                        ),
                        LoadAccountErrorHandler(innerEmitter)
                    )
            }.subscribeOn(Schedulers.io())
                .doOnSubscribe(ApiRequestStartLogger<ApiResponse>(func))
                .doOnNext(ApiRequestSuccessLogger<ApiResponse>(func))
                .doOnError(ApiRequestFailureLogger<ApiResponse>(func))
                .subscribe(
                    { data ->
                        onAccountLoaded(emitter, data as ApiAccountResponse)
                    },
                    { throwable ->
                        onAccountError(emitter, throwable)
                    }
                )
        }

        /**
         * Only response code 0 counts as success here. That is narrower than onLoginResponse,
         * which also accepts 1 and 2. The cast at the call site holds for parsed replies because
         * LoadAccountCallback always parses into ApiAccountResponse.
         */
        private fun onAccountLoaded(emitter: ObservableEmitter<AccountResult>, response: ApiAccountResponse) {
            // A bean parsed from an empty body has a null code and lands in the else branch. There
            // it becomes APIResponseException with -11 as the fallback third argument.
            if (response.getCode() != null && response.getCode() == 0) {
                val data = Account()
                data.setGid(response.getGid())
                data.setRid(response.getRid())
                data.setToken(response.getToken())
                // A missing expiry is stored as 0 and not left null.
                data.setExpireTime(response.getExpireTime() ?: 0L)
                // The vip level is copied only when a vip object is present. onLoginResponse does
                // not set it at all.
                data.setVipLevel(response.getVip()?.getLevel())
                data.setExtra(response.getExtra())
                // The register timer is stored and the id change event is posted only when the
                // reply carries a timer. Null gid or rid are sent in the event as empty strings.
                response.getRegisterTimer()?.let {
                    val timer = it.toLong()
                    ADFreeBaseApplication.getPreferences().putLong("APP_ACCOUNT_REGISTER_TIMER", timer)
                    EventBus.getDefault().post(AccountGidRidChanged(response.getGid() ?: "", response.getRid() ?: ""))
                }
                // AccountResult wraps both the raw bean and the built Account. recordApiSuccess
                // and markCampaignUploaded in loadAccount run on this emission.
                emitter.onNext(AccountResult(response, data, true))
                emitter.onComplete()
            } else {
                // The first argument is null because the transport succeeded. The second is the
                // raw code, possibly null, and the third is that code or -11. For example, code 7
                // with message "bad" gives APIResponseException(null, 7, 7, "bad").
                emitter.onError(
                    APIResponseException(
                        null,
                        response.getCode(),
                        response.getCode() ?: -11,
                        response.getMessage()
                    )
                )
                emitter.onComplete()
            }
        }

        /**
         * Forwards transport, parse and mapped errors unchanged, so the outer subscriber sees the
         * same exception type the Callback built.
         */
        private fun onAccountError(emitter: ObservableEmitter<AccountResult>, e: Throwable) {
            emitter.onError(e)
            emitter.onComplete()
        }

        /**
         * Stamps the start time on every subscription so recordApiSuccess and recordApiError can
         * measure elapsed time. The API_Call_Info event is reported only for the first request,
         * once with 3 and once with 2 as the second argument.
         */
        private fun recordApiStart(
            firstRequest: Boolean,
            startApiTime: LoadStartTime,
            disposable: Disposable
        ) {
            // Set before the first-request check, so the shared holder is current even when
            // nothing is reported.
            startApiTime.millis = System.currentTimeMillis()
            if (firstRequest) {
                // Performance
                EventParams().apply {
                    this["origin"] = "main"
                    PerfReporter.report(this, 3, "API_Call_Info")
                    PerfReporter.report(this, 2, "API_Call_Info")
                }
            }
        }

        /**
         * Reports how long the first account request took from subscription to its result. For
         * example, a subscription stamped at 1000 ms and a result at 1450 ms report Time 450 with
         * Result "Success".
         */
        @Suppress("UNUSED_PARAMETER")
        private fun recordApiSuccess(
            firstRequest: Boolean,
            startApiTime: LoadStartTime,
            response: AccountResult
        ) {
            // Later requests report nothing. Only the snapshot taken in loadAccount decides this,
            // not the live field.
            if (!firstRequest) {
                return
            }
            if (!firstRequest) {
                return
            }
            // Performance
            EventParams().apply {
                this["origin"] = "main"
                this["Time"] = System.currentTimeMillis() - startApiTime.millis
                this["Result"] = "Success"
                PerfReporter.report(this, 3, "API_Success_Info")
                PerfReporter.report(this, 2, "API_Success_Info")
            }
        }

        /**
         * Runs on every emitted AccountResult. It stores true, so the next performLoadAccount
         * skips the campaign fields until something else stores false again.
         */
        @Suppress("UNUSED_PARAMETER")
        private fun markCampaignUploaded(response: AccountResult) {
            ADFreeBaseApplication.getPreferences().putBoolean("AppsFlyerCampaignUploaded", true)
        }

        /**
         * Mirror of recordApiSuccess for failures. It is reported only for the first request and
         * uses the same start stamp for Time.
         */
        private fun recordApiError(
            firstRequest: Boolean,
            startApiTime: LoadStartTime,
            e: Throwable
        ) {
            if (!firstRequest) {
                return
            }

            // Performance
            EventParams().apply {
                this["origin"] = "main"
                this["Time"] = System.currentTimeMillis() - startApiTime.millis
                // ErrorUtils.describe turns the throwable into text. For example, a described
                // network failure ends up as "Error: " followed by that text.
                this["Result"] = "Error: " + ErrorUtils.describe(e)
                PerfReporter.report(this, 3, "API_Error_Info")
                PerfReporter.report(this, 2, "API_Error_Info")
            }
        }

        /**
         * Uploads a log for the given path. It logs the file's length, then sends a "binary"
         * template with the bytes of the path string as the body. A parsed UploadLogResponse with
         * code 0 becomes an UploadLogResult, and any other outcome becomes an error on the
         * caller's emitter.
         */
        fun performLogUpload(
            path: String,
            func: String,
            emitter: ObservableEmitter<UploadLogResult>
        ) {
            val uri = ADFreeBaseApplication.INSTANCE.getApiBaseUrl() + "/app/log"

            // File.length returns 0 for a path that does not exist, so the log line shows 0
            // instead of failing.
            val length = File(path).length()
            var msg = "logUploadByPath file length = $length"
            AppLog.log(func, msg)
            AppDiagnostics.record(msg)

            // Same template layout as the account refresh, but with POST and "binary" as the type.
            val template = mapOf(
                "method" to "POST",
                "classify" to "general",
                "uri" to uri,
                "type" to "binary"
            )

            Observable.create<ApiResponse> { innerEmitter ->
                val uri = template["uri"] as String
                val method = template["method"] as String
                val paramsJson = GsonBuilder().apply { disableHtmlEscaping() }.create().toJson(template)
                // Byte length of the path string in UTF-8, not of the file, because the path is
                // what is passed as the body below.
                val length = path?.toByteArray(Charsets.UTF_8)?.size ?: 0

                var msg =
                    "IxbeVanTools call api:[Start][$func][$uri][$method] $paramsJson bodyLength=$length requestBody=$path"
                AppLog.log("IxbeVanTools", msg)
                AppDiagnostics.record(msg)

                // Same flag pair as the account refresh. A "network" failure maps to -12, and a
                // "changed" reply clears the stored account.
                IxbeVanManager.getInstance().getAgent()
                    .subscribe(
                        UploadLogCaller(
                            uri,
                            method,
                            paramsJson,
                            path?.toByteArray(),
                            func,
                            innerEmitter,
                            false,
                            true
                        ),
                        UploadLogErrorHandler(innerEmitter)
                    )
            }.subscribeOn(Schedulers.io())
                .doOnSubscribe(ApiRequestStartLogger<ApiResponse>(func))
                .doOnNext(ApiRequestSuccessLogger<ApiResponse>(func))
                .doOnError(ApiRequestFailureLogger<ApiResponse>(func))
                .subscribe(
                    { data ->
                        onLogUploaded(emitter, data as UploadLogResponse)
                    },
                    { throwable ->
                        onLogUploadError(emitter, throwable)
                    }
                )
        }

        /**
         * Success needs code 0, as in onAccountLoaded. The result carries the log id, link,
         * message and dialog info straight from the bean, each possibly null.
         */
        private fun onLogUploaded(emitter: ObservableEmitter<UploadLogResult>, response: UploadLogResponse) {
            if (response.getCode() != null && response.getCode() == 0) {
                emitter.onNext(UploadLogResult(response.getLogId(), response.getLogUrl(), response.getMessage(), response.getDialogInfo()))
                emitter.onComplete()
            } else {
                // A null code falls here with -11 as the fallback third argument, the same shape
                // as the account error.
                emitter.onError(
                    APIResponseException(
                        null,
                        response.getCode(),
                        response.getCode() ?: -11,
                        response.getMessage()
                    )
                )
                emitter.onComplete()
            }
        }

        /**
         * Passes every upstream error through unchanged to the uploadLogByPath subscriber.
         */
        private fun onLogUploadError(
            emitter: ObservableEmitter<UploadLogResult>,
            e: Throwable
        ) {
            emitter.onError(e)
            emitter.onComplete()
        }

        /**
         * Registers or logs in this device. The body holds the alias, root id, client id, brand,
         * type and a virtual-device flag. Accepted codes 0, 1 and 2 become a LoginResponseValue,
         * and login() then stores flags and reports timing from it.
         */
        fun performLogin(
            func: String,
            alias: String,
            rootId: Int,
            androidId: String,
            emitter: ObservableEmitter<LoginResponseValue>
        ) {
            // Same path as the refresh, sent with POST and classify "init".
            val uri = ADFreeBaseApplication.INSTANCE.getApiBaseUrl() + "/device"

            val template = mapOf(
                "method" to "POST",
                "classify" to "init",
                "uri" to uri,
                "type" to "json"
            )
            val gson = GsonBuilder().apply { disableHtmlEscaping() }.create()

            // An empty alias is replaced with the device type, so the body always carries a
            // non-empty alias when the type is non-empty.
            val alias = if (alias.isEmpty())
                DeviceUtils.getType()
            else
                alias

            // Built from an ordered mapOf, so the keys are serialized in the order written here.
            val bodyJson = gson.toJson(
                mapOf(
                    "alias" to alias,
                    "root" to rootId,
                    "client_id" to androidId,
                    "brand" to DeviceUtils.getBrand(),
                    "type" to DeviceUtils.getType(),
                    "virtual" to (VirtualDeviceChecker.isVirtualFromContext(ADFreeBaseApplication.INSTANCE.applicationContext) || VirtualDeviceChecker.isVirtualCheck(
                        ADFreeBaseApplication.INSTANCE.applicationContext)
                    )
                )
            )

            Observable.create<ApiResponse> { innerEmitter ->
                val uri = template["uri"] as String
                val method = template["method"] as String
                val paramsJson = GsonBuilder().apply { disableHtmlEscaping() }.create().toJson(template)
                val length = bodyJson?.toByteArray(Charsets.UTF_8)?.size ?: 0

                val msg =
                    "IxbeVanTools call api:[Start][$func][$uri][$method] $paramsJson bodyLength=$length requestBody=$bodyJson"
                AppLog.log("IxbeVanTools", msg)
                AppDiagnostics.record(msg)

                // The flags are the reverse of the other two calls. A "network" failure maps to
                // -15 with the check-environment text and an extra true argument, and a "changed"
                // reply does not clear the stored account.
                IxbeVanManager.getInstance().getAgent()
                    .subscribe(
                        LoginCaller(
                            uri,
                            method,
                            paramsJson,
                            bodyJson?.toByteArray(),
                            func,
                            innerEmitter,
                            true,
                            false
                        ),
                        LoginErrorHandler(innerEmitter)
                    )
            }.subscribeOn(Schedulers.io())
                .doOnSubscribe(ApiRequestStartLogger<ApiResponse>(func))
                .doOnNext(ApiRequestSuccessLogger<ApiResponse>(func))
                .doOnError(ApiRequestFailureLogger<ApiResponse>(func))
                .subscribe(
                    { data ->
                        onLoginResponse(emitter, data as ApiAccountResponse)
                    },
                    { throwable ->
                        onLoginError(emitter, throwable)
                    }
                )
        }

        /**
         * Accepts codes 0, 1 and 2, and passes the code on as statusCode. recordLoginSuccess reads
         * 1 as a returning user and sends an extra report only for 0.
         */
        private fun onLoginResponse(emitter: ObservableEmitter<LoginResponseValue>, response: ApiAccountResponse) {
            if (response.getCode() != null && (response.getCode() == 1 || response.getCode() == 0 || response.getCode() == 2)) {
                val data = Account()
                data.setGid(response.getGid())
                data.setRid(response.getRid())
                data.setToken(response.getToken())
                data.setExpireTime(response.getExpireTime() ?: 0L)
                data.setExtra(response.getExtra())
                // Same timer handling as onAccountLoaded: store the timer and post the id change
                // event only when the reply has one.
                response.getRegisterTimer()?.let {
                    val timer = it.toLong()
                    ADFreeBaseApplication.getPreferences().putLong("APP_ACCOUNT_REGISTER_TIMER", timer)
                    EventBus.getDefault().post(AccountGidRidChanged(response.getGid() ?: "", response.getRid() ?: ""))
                }
                val value =
                    LoginResponseValue(response, response.getCode() ?: -11, data, response.getFirstLoginTip() ?: "", response.getCountry() ?: "")
                emitter.onNext(value)
                emitter.onComplete()
            } else {
                // Any other code, or a null one, fails with the code or -11 as the third argument.
                emitter.onError(
                    APIResponseException(
                        null,
                        response.getCode(),
                        response.getCode() ?: -11,
                        response.getMessage()
                    )
                )
                emitter.onComplete()
            }
        }

        /**
         * Forwards upstream errors unchanged, so recordLoginError in login() sees the original
         * throwable.
         */
        private fun onLoginError(emitter: ObservableEmitter<LoginResponseValue>, e: Throwable) {
            emitter.onError(e)
            emitter.onComplete()
        }

        private fun onLoginStart(disposable: Disposable) {

        }

        private fun onLoginNext(response: LoginResponseValue) {

        }

        /**
         * Stores the login flag on every accepted reply. The first-login tip is overwritten only
         * when the reply carries a non-empty one, so an earlier tip survives later empty replies.
         */
        private fun onLoginSuccess(response: LoginResponseValue) {
            ADFreeBaseApplication.getPreferences().putBoolean("Login_Success", true)
            if (response.loginTip.isNotEmpty()) {
                ADFreeBaseApplication.getPreferences().putString("new_user_first_login_tip", response.loginTip)
            }
        }

        /**
         * Updates the stored country and sends the login timing event. For example, country "us"
         * is stored as "US" and reported as "us", while an empty country leaves the config alone
         * and reports "-".
         */
        private fun recordLoginSuccess(response: LoginResponseValue) {
            if (!Strings.isNullOrEmpty(response.country)) {
                DynamicConfigManager.getInstance().setCurrentCountry(response.country
                    .uppercase(Locale.getDefault()))
            }
            // Performance
            EventParams().apply {
                this["Returner"] = response.statusCode == 1
                // Time is added only when a login start time was recorded. Otherwise the event
                // goes out without it.
                StartTimeHolder.getLoginStartTime()?.let {
                    val startTime = it
                    this["Time"] = System.currentTimeMillis() - startTime
                }
                if (!Strings.isNullOrEmpty(response.country)) {
                    this["UserCountry"] = response.country.lowercase(Locale.getDefault())
                } else {
                    this["UserCountry"] = "-"
                }
                PerfReporter.report(this, 3, "API_Success_Login")
                // The level 2 report uses a fresh, empty EventParams, so none of the fields set
                // above are sent with it.
                if (response.statusCode == 0) {
                    PerfReporter.report(EventParams(), 2, "API_Success_Login")
                }
            }
        }

        /**
         * Reports the login failure with its description. Time uses the same optional start time
         * as the success path.
         */
        private fun recordLoginError(e: Throwable) {
            // Performance
            EventParams().apply {
                this["Result"] = "Error: " + ErrorUtils.describe(e)
                StartTimeHolder.getLoginStartTime()?.let {
                    val startTime = it
                    this["Time"] = System.currentTimeMillis() - startTime
                }
                PerfReporter.report(this, 3, "API_Error_Login")
                PerfReporter.report(this, 2, "API_Error_Login")
            }
        }

        /**
         * Consumer that runs when the agent becomes available. The Any value is cast to IxbeVan,
         * so any other type throws ClassCastException inside the agent source. It owns the
         * HttpMetric for the request and passes it to LoadAccountCallback.
         */
        class LoadAccountCaller(
            private val uri: String,
            private val method: String,
            private val paramsJson: String,
            private val body: ByteArray?,
            private val func: String,
            private val emitter: ObservableEmitter<ApiResponse>,
            private val isApiForegroundFirstTime: Boolean,
            private val isRidOrGidChangeClearAccount: Boolean
        ) : Consumer<Any> {
            override fun accept(any: Any) {
                callApi(any as IxbeVan)
            }

            private fun callApi(agent: IxbeVan) {
                // The string resource is a format template filled with the request uri. The result
                // only names the HttpMetric and is not sent to the agent.
                val url = String.format(
                    ADFreeBaseApplication.INSTANCE
                        .getString(R.string.FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE),
                    uri
                )
                // ApiMethodResolver maps the template's method string to the value the metric API
                // expects.
                val trace = Firebase.performance.newHttpMetric(
                    url,
                    ApiMethodResolver.resolveMethod(method)
                )
                // Started before callAPI so the metric covers the whole round trip. The callback
                // reports it, and on a null result the callback stops it.
                trace.start()
                // The "-" argument is the fallback country, which keeps the UserCountry attribute
                // filled even when no country is known.
                DynamicConfigManager.getInstance().getCurrentCountry("-")?.let {
                    trace.putAttribute("UserCountry", it.uppercase(Locale.getDefault()))
                }
                // The reply arrives on LoadAccountCallback, which owns both the metric and the
                // inner emitter from then on.
                val req = agent.callAPI(
                    paramsJson, body,
                    LoadAccountCallback(
                        trace,
                        func,
                        uri,
                        method,
                        emitter,
                        isApiForegroundFirstTime,
                        isRidOrGidChangeClearAccount
                    )
                )
                // A null handle from callAPI is treated as a request that was never sent, and
                // becomes UseCaseException with -10.
                if (req == null) {
                    val msg = "IxbeVanTools call api:[failed][$func][$uri][$method] req is null"
                    AppLog.log("IxbeVanTools", msg)
                    AppDiagnostics.record(msg)

                    emitter.onError(UseCaseException(-10, null))
                    emitter.onComplete()
                }
            }
        }

        /**
         * Turns one ApiResult into a parsed ApiAccountResponse or a typed exception on the inner
         * emitter. Along the way it records connection type, monitor data and status on the
         * metric. Exceptions keep the transport code first and the reply code second, followed by
         * a third code that depends on the error string.
         */
        class LoadAccountCallback(
            private val trace: HttpMetric,
            private val func: String,
            private val uri: String,
            private val method: String,
            private val emitter: ObservableEmitter<ApiResponse>,
            private val isApiForegroundFirstTime: Boolean,
            private val isRidOrGidChangeClearAccount: Boolean
        ) : AsyncCallback {
            override fun callback(result: ApiResult?) {
                // The network type is read when the reply arrives, not when the request was sent.
                trace.putAttribute(
                    "Connection",
                    ProxyServiceManager.getInstance().currentNetworkTypeName()
                )
                // A null result skips everything below and goes to the run block at the end.
                result?.let {
                    val monitor = it.getMonitorInfo()
                    val code = result.getCode().toInt()
                    val data = it.getBody()
                    val error = it.getError()
                    // An empty body is replaced by "{}". Gson then yields a bean with null fields
                    // instead of null, so a successful empty reply is still emitted, and
                    // onAccountLoaded turns its null code into an error with -11.
                    val json = if (Strings.isNullOrEmpty(data)) "{}" else data
                    var response: ApiResponse? = null
                    if (!Strings.isNullOrEmpty(json)) {
                        // Malformed JSON is recorded with the raw body and leaves response null.
                        // The success branch then raises APIResponseException with the transport
                        // code.
                        try {
                            response =
                                GsonBuilder().apply { disableHtmlEscaping() }.create()
                                    .fromJson(json, ApiAccountResponse::class.java)
                        } catch (e: Exception) {
                            AppDiagnostics.record("APIResponse parse error: data=$data", e)
                            response = null
                        }
                    }
                    // Copies the transport code, error string and raw body into the bean so later
                    // consumers can read them.
                    response?.let {
                        it.setHttpCode(code)
                        it.setError(error)
                        it.setBody(data)
                    }
                    // MonitorInfo.parse can return null. Then the Result attribute and payload
                    // sizes are not set on the metric.
                    val info = MonitorInfo.parse(monitor)
                    info?.let {
                        // An empty monitor result posts an event that carries the raw monitor
                        // text, and the metric gets "<not set>".
                        if (Strings.isNullOrEmpty(it.getResult())) {
                            EventBus.getDefault().post(ApiMonitorInfoResultNull(monitor))
                        }
                        it.logDetails()
                        val resultText =
                            if (!Strings.isNullOrEmpty(it.getResult())) it.getResult() else "<not set>"
                        trace.putAttribute("Result", resultText)
                        trace.setRequestPayloadSize(it.getPayload().getRequestSize())
                        trace.setResponsePayloadSize(it.getPayload().getResponseSize())
                    }
                    trace.setResponseContentType("application/json")
                    // The reported status is 200 or 500 based only on isSuccessful, not the real
                    // transport code.
                    trace.setHttpResponseCode(if (result.isSuccessful()) 200 else 500)
                    PerfReporter.report(trace)

                    if (response != null) {
                        // Called for every parsed reply, including failed ones, before the success
                        // check.
                        AccountGidRidChanged.onApiResponse(response)
                    }
                    // On success the raw body is logged unless the parsed bean is a
                    // SuccessResponse, which logs without it.
                    if (result.isSuccessful()) {
                        val msg: String
                        if (response !is SuccessResponse) {
                            msg = "IxbeVanTools call api:[success][$func][$uri][$method] $error $code body:$data"
                            AppLog.log("IxbeVanTools", msg)
                            AppDiagnostics.record(msg)
                        } else {
                            msg = "IxbeVanTools call api:[success][$func][$uri][$method] $error $code"
                            AppLog.log("IxbeVanTools", msg)
                            AppDiagnostics.record(msg)
                        }
                        // The emitted bean is unchecked here. Its code is judged later by
                        // onAccountLoaded, onLogUploaded or onLoginResponse.
                        if (response != null) {
                            emitter.onNext(response)
                            emitter.onComplete()
                        } else {
                            emitter.onError(APIResponseException(code, null, code, ""))
                            emitter.onComplete()
                        }
                    } else {
                        val msg =
                            "IxbeVanTools call api:[failed][$func][$uri][$method] $error $code body:$data"
                        AppLog.log("IxbeVanTools", msg)
                        AppDiagnostics.record(msg)
                        // Default error text is the toast_error_api template filled with the
                        // transport code. The branches below may replace it or use other text.
                        var message: String = String.format(
                            ADFreeBaseApplication.INSTANCE.getString(R.string.toast_error_api), code
                        )
                        // Error strings match case-insensitively. For "private" and "server", a
                        // non-empty reply message replaces the default. For example, "Server" with
                        // code 503 and reply message "busy" gives APIResponseException(503, reply
                        // code, -13, "busy").
                        if (error.equals("private", true)) {
                            response?.getMessage()?.let {
                                if (!TextUtils.isEmpty(it)) {
                                    message = it
                                }
                            }
                            emitter.onError(
                                APIResponseException(
                                    code, response?.getCode(), -14,
                                    message
                                )
                            )
                            emitter.onComplete()
                        } else if (error.equals("server", true)) {
                            response?.getMessage()?.let {
                                if (!TextUtils.isEmpty(it)) {
                                    message = it
                                }
                            }
                            emitter.onError(
                                APIResponseException(
                                    code, response?.getCode(), -13,
                                    message
                                )
                            )
                            emitter.onComplete()
                        } else if (error.equals("network", true)) {
                            // This flag comes from the perform function and not from firstRequest.
                            // Here it is false, so account requests take the -12 branch.
                            if (isApiForegroundFirstTime) {
                                emitter.onError(
                                    APIResponseException(
                                        code, response?.getCode(), -15, ADFreeBaseApplication.INSTANCE
                                            .getString(R.string.dialog_desc_check_env), true
                                    )
                                )
                                emitter.onComplete()
                            } else {
                                emitter.onError(
                                    APIResponseException(
                                        code, response?.getCode(), -12,
                                        ADFreeBaseApplication.INSTANCE
                                            .getString(R.string.toast_net_error)
                                    )
                                )
                                emitter.onComplete()
                            }
                        } else if (error.equals("changed", true)) {
                            if (response != null) {
                                if (isRidOrGidChangeClearAccount) {
                                    val account = Account()
                                    account.setGid(response.getGid())
                                    account.setRid(response.getRid())
                                    IxbeVanManager.accountStore().clearAccount(account)
                                }
                                emitter.onError(
                                    RidNotMatchException(
                                        code,
                                        response.getCode(),
                                        response.getCode() ?: -11
                                    )
                                )
                                emitter.onComplete()
                            } else {
                                emitter.onError(APIResponseException(code, null, -10, null))
                                emitter.onComplete()
                            }
                        } else if (error.equals("params", true)) {
                            if (response != null) {
                                emitter.onError(
                                    APIResponseException(
                                        code, response?.getCode(), response?.getCode()
                                            ?: -11, response?.getMessage()
                                    )
                                )
                                emitter.onComplete()
                            } else {
                                emitter.onError(APIResponseException(code, null, -10, null))
                                emitter.onComplete()
                            }
                        } else if (error.equals("upgrade", true)) {
                            if (response?.getUpgradeInfo() != null) {
                                emitter.onError(
                                    APIUpgradeException(
                                        code,
                                        response.getCode(),
                                        response.getUpgradeInfo()
                                    )
                                )
                                emitter.onComplete()
                            } else {
                                emitter.onError(
                                    APIResponseException(
                                        code,
                                        response?.getCode(), -10, null
                                    )
                                )
                                emitter.onComplete()
                            }
                        } else if (error.equals("unknown", true)) {
                            emitter.onError(
                                APIResponseException(
                                    code, response?.getCode(), -15, ADFreeBaseApplication.INSTANCE
                                        .getString(R.string.have_unkonw_error)
                                )
                            )
                            emitter.onComplete()
                        } else {
                            // Any other error string uses the transport code as the third argument
                            // together with the default text. For example, error "timeout" with
                            // code 408 gives APIResponseException(408, reply code, 408, the
                            // formatted toast).
                            emitter.onError(
                                APIResponseException(
                                    code, response?.getCode(), code, message
                                )
                            )
                            emitter.onComplete()
                        }
                    }
                    // Releases the result after every branch has emitted, so nothing above should
                    // keep the ApiResult for later use.
                    result.destroy()
                } ?: run {
                    // A null result still closes the metric with status 500. Unlike the branch
                    // above, it stops the metric directly instead of passing it to PerfReporter.
                    trace.setHttpResponseCode(500)
                    trace.stop()
                    emitter.onError(UseCaseException(-10, null))
                    emitter.onComplete()
                }
            }
        }

        /**
         * Second consumer of the agent source. It casts the value to Throwable and forwards it, so
         * a failure to obtain the agent reaches onAccountError unchanged.
         */
        class LoadAccountErrorHandler(
            private val emitter: ObservableEmitter<ApiResponse>
        ) : Consumer<Any> {
            override fun accept(any: Any) {
                onError(any as Throwable)
            }

            private fun onError(e: Throwable) {
                emitter.onError(e)
                emitter.onComplete()
            }
        }

        /**
         * Same flow as LoadAccountCaller, including the metric naming, the country attribute and
         * the null-handle case. The only difference is that it hands the reply to
         * UploadLogCallback.
         */
        class UploadLogCaller(
            private val uri: String,
            private val method: String,
            private val paramsJson: String,
            private val body: ByteArray?,
            private val func: String,
            private val emitter: ObservableEmitter<ApiResponse>,
            private val isApiForegroundFirstTime: Boolean,
            private val isRidOrGidChangeClearAccount: Boolean
        ) : Consumer<Any> {
            override fun accept(any: Any) {
                callApi(any as IxbeVan)
            }

            private fun callApi(agent: IxbeVan) {
                val url = String.format(
                    ADFreeBaseApplication.INSTANCE
                        .getString(R.string.FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE),
                    uri
                )
                val trace = Firebase.performance.newHttpMetric(
                    url,
                    ApiMethodResolver.resolveMethod(method)
                )
                trace.start()
                DynamicConfigManager.getInstance().getCurrentCountry("-")?.let {
                    trace.putAttribute("UserCountry", it.uppercase(Locale.getDefault()))
                }
                val req = agent.callAPI(
                    paramsJson, body,
                    UploadLogCallback(
                        trace,
                        func,
                        uri,
                        method,
                        emitter,
                        isApiForegroundFirstTime,
                        isRidOrGidChangeClearAccount
                    )
                )
                // A null handle means the upload was never dispatched and becomes UseCaseException
                // with -10.
                if (req == null) {
                    val msg = "IxbeVanTools call api:[failed][$func][$uri][$method] req is null"
                    AppLog.log("IxbeVanTools", msg)
                    AppDiagnostics.record(msg)

                    emitter.onError(UseCaseException(-10, null))
                    emitter.onComplete()
                }
            }
        }

        /**
         * Same reply handling and error-string mapping as LoadAccountCallback, except that the
         * body is parsed into UploadLogResponse so onLogUploaded can read the log fields.
         */
        class UploadLogCallback(
            private val trace: HttpMetric,
            private val func: String,
            private val uri: String,
            private val method: String,
            private val emitter: ObservableEmitter<ApiResponse>,
            private val isApiForegroundFirstTime: Boolean,
            private val isRidOrGidChangeClearAccount: Boolean
        ) : AsyncCallback {
            override fun callback(result: ApiResult?) {
                trace.putAttribute(
                    "Connection",
                    ProxyServiceManager.getInstance().currentNetworkTypeName()
                )
                result?.let {
                    val monitor = it.getMonitorInfo()
                    val code = result.getCode().toInt()
                    val data = it.getBody()
                    val error = it.getError()
                    // As with the account reply, an empty body becomes "{}" and yields a bean
                    // whose code is null. onLogUploaded then rejects it with -11.
                    val json = if (Strings.isNullOrEmpty(data)) "{}" else data
                    var response: ApiResponse? = null
                    if (!Strings.isNullOrEmpty(json)) {
                        try {
                            response =
                                GsonBuilder().apply { disableHtmlEscaping() }.create()
                                    .fromJson(json, UploadLogResponse::class.java)
                        } catch (e: Exception) {
                            AppDiagnostics.record("APIResponse parse error: data=$data", e)
                            response = null
                        }
                    }
                    response?.let {
                        it.setHttpCode(code)
                        it.setError(error)
                        it.setBody(data)
                    }
                    val info = MonitorInfo.parse(monitor)
                    info?.let {
                        if (Strings.isNullOrEmpty(it.getResult())) {
                            EventBus.getDefault().post(ApiMonitorInfoResultNull(monitor))
                        }
                        it.logDetails()
                        val resultText =
                            if (!Strings.isNullOrEmpty(it.getResult())) it.getResult() else "<not set>"
                        trace.putAttribute("Result", resultText)
                        trace.setRequestPayloadSize(it.getPayload().getRequestSize())
                        trace.setResponsePayloadSize(it.getPayload().getResponseSize())
                    }
                    trace.setResponseContentType("application/json")
                    trace.setHttpResponseCode(if (result.isSuccessful()) 200 else 500)
                    PerfReporter.report(trace)

                    // Even upload replies go through the gid and rid change check when they parse.
                    if (response != null) {
                        AccountGidRidChanged.onApiResponse(response)
                    }
                    if (result.isSuccessful()) {
                        val msg: String
                        if (response !is SuccessResponse) {
                            msg = "IxbeVanTools call api:[success][$func][$uri][$method] $error $code body:$data"
                            AppLog.log("IxbeVanTools", msg)
                            AppDiagnostics.record(msg)
                        } else {
                            msg = "IxbeVanTools call api:[success][$func][$uri][$method] $error $code"
                            AppLog.log("IxbeVanTools", msg)
                            AppDiagnostics.record(msg)
                        }
                        if (response != null) {
                            emitter.onNext(response)
                            emitter.onComplete()
                        } else {
                            emitter.onError(APIResponseException(code, null, code, ""))
                            emitter.onComplete()
                        }
                    } else {
                        val msg =
                            "IxbeVanTools call api:[failed][$func][$uri][$method] $error $code body:$data"
                        AppLog.log("IxbeVanTools", msg)
                        AppDiagnostics.record(msg)
                        var message: String = String.format(
                            ADFreeBaseApplication.INSTANCE.getString(R.string.toast_error_api), code
                        )
                        if (error.equals("private", true)) {
                            response?.getMessage()?.let {
                                if (!TextUtils.isEmpty(it)) {
                                    message = it
                                }
                            }
                            emitter.onError(
                                APIResponseException(
                                    code, response?.getCode(), -14,
                                    message
                                )
                            )
                            emitter.onComplete()
                        } else if (error.equals("server", true)) {
                            response?.getMessage()?.let {
                                if (!TextUtils.isEmpty(it)) {
                                    message = it
                                }
                            }
                            emitter.onError(
                                APIResponseException(
                                    code, response?.getCode(), -13,
                                    message
                                )
                            )
                            emitter.onComplete()
                        } else if (error.equals("network", true)) {
                            if (isApiForegroundFirstTime) {
                                emitter.onError(
                                    APIResponseException(
                                        code, response?.getCode(), -15, ADFreeBaseApplication.INSTANCE
                                            .getString(R.string.dialog_desc_check_env), true
                                    )
                                )
                                emitter.onComplete()
                            } else {
                                emitter.onError(
                                    APIResponseException(
                                        code, response?.getCode(), -12,
                                        ADFreeBaseApplication.INSTANCE
                                            .getString(R.string.toast_net_error)
                                    )
                                )
                                emitter.onComplete()
                            }
                        } else if (error.equals("changed", true)) {
                            if (response != null) {
                                if (isRidOrGidChangeClearAccount) {
                                    val account = Account()
                                    account.setGid(response.getGid())
                                    account.setRid(response.getRid())
                                    IxbeVanManager.accountStore().clearAccount(account)
                                }
                                emitter.onError(
                                    RidNotMatchException(
                                        code,
                                        response.getCode(),
                                        response.getCode() ?: -11
                                    )
                                )
                                emitter.onComplete()
                            } else {
                                emitter.onError(APIResponseException(code, null, -10, null))
                                emitter.onComplete()
                            }
                        } else if (error.equals("params", true)) {
                            if (response != null) {
                                emitter.onError(
                                    APIResponseException(
                                        code, response?.getCode(), response?.getCode()
                                            ?: -11, response?.getMessage()
                                    )
                                )
                                emitter.onComplete()
                            } else {
                                emitter.onError(APIResponseException(code, null, -10, null))
                                emitter.onComplete()
                            }
                        } else if (error.equals("upgrade", true)) {
                            if (response?.getUpgradeInfo() != null) {
                                emitter.onError(
                                    APIUpgradeException(
                                        code,
                                        response.getCode(),
                                        response.getUpgradeInfo()
                                    )
                                )
                                emitter.onComplete()
                            } else {
                                emitter.onError(
                                    APIResponseException(
                                        code,
                                        response?.getCode(), -10, null
                                    )
                                )
                                emitter.onComplete()
                            }
                        } else if (error.equals("unknown", true)) {
                            emitter.onError(
                                APIResponseException(
                                    code, response?.getCode(), -15, ADFreeBaseApplication.INSTANCE
                                        .getString(R.string.have_unkonw_error)
                                )
                            )
                            emitter.onComplete()
                        } else {
                            emitter.onError(
                                APIResponseException(
                                    code, response?.getCode(), code, message
                                )
                            )
                            emitter.onComplete()
                        }
                    }
                    // Released after the emission, as in the account callback.
                    result.destroy()
                } ?: run {
                    trace.setHttpResponseCode(500)
                    trace.stop()
                    emitter.onError(UseCaseException(-10, null))
                    emitter.onComplete()
                }
            }
        }

        class UploadLogErrorHandler(
            private val emitter: ObservableEmitter<ApiResponse>
        ) : Consumer<Any> {
            override fun accept(any: Any) {
                onError(any as Throwable)
            }

            private fun onError(e: Throwable) {
                emitter.onError(e)
                emitter.onComplete()
            }
        }

        /**
         * Same as the other Callers but wired to LoginCallback. The flags it carries come from
         * performLogin as true and false.
         */
        class LoginCaller(
            private val uri: String,
            private val method: String,
            private val paramsJson: String,
            private val body: ByteArray?,
            private val func: String,
            private val emitter: ObservableEmitter<ApiResponse>,
            private val isApiForegroundFirstTime: Boolean,
            private val isRidOrGidChangeClearAccount: Boolean
        ) : Consumer<Any> {
            override fun accept(any: Any) {
                callApi(any as IxbeVan)
            }

            private fun callApi(agent: IxbeVan) {
                val url = String.format(
                    ADFreeBaseApplication.INSTANCE
                        .getString(R.string.FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE),
                    uri
                )
                val trace = Firebase.performance.newHttpMetric(
                    url,
                    ApiMethodResolver.resolveMethod(method)
                )
                trace.start()
                DynamicConfigManager.getInstance().getCurrentCountry("-")?.let {
                    trace.putAttribute("UserCountry", it.uppercase(Locale.getDefault()))
                }
                val req = agent.callAPI(
                    paramsJson, body,
                    LoginCallback(
                        trace,
                        func,
                        uri,
                        method,
                        emitter,
                        isApiForegroundFirstTime,
                        isRidOrGidChangeClearAccount
                    )
                )
                // A null handle ends the login attempt with UseCaseException and -10, which
                // recordLoginError then reports.
                if (req == null) {
                    val msg = "IxbeVanTools call api:[failed][$func][$uri][$method] req is null"
                    AppLog.log("IxbeVanTools", msg)
                    AppDiagnostics.record(msg)

                    emitter.onError(UseCaseException(-10, null))
                    emitter.onComplete()
                }
            }
        }

        /**
         * Same mapping as LoadAccountCallback with ApiAccountResponse parsing. Because
         * performLogin sets the flags the other way round, a "network" failure yields -15 with the
         * extra true argument, and a "changed" reply leaves the stored account alone.
         */
        class LoginCallback(
            private val trace: HttpMetric,
            private val func: String,
            private val uri: String,
            private val method: String,
            private val emitter: ObservableEmitter<ApiResponse>,
            private val isApiForegroundFirstTime: Boolean,
            private val isRidOrGidChangeClearAccount: Boolean
        ) : AsyncCallback {
            override fun callback(result: ApiResult?) {
                trace.putAttribute(
                    "Connection",
                    ProxyServiceManager.getInstance().currentNetworkTypeName()
                )
                result?.let {
                    val monitor = it.getMonitorInfo()
                    val code = result.getCode().toInt()
                    val data = it.getBody()
                    val error = it.getError()
                    val json = if (Strings.isNullOrEmpty(data)) "{}" else data
                    var response: ApiResponse? = null
                    if (!Strings.isNullOrEmpty(json)) {
                        try {
                            response =
                                GsonBuilder().apply { disableHtmlEscaping() }.create()
                                    .fromJson(json, ApiAccountResponse::class.java)
                        } catch (e: Exception) {
                            AppDiagnostics.record("APIResponse parse error: data=$data", e)
                            response = null
                        }
                    }
                    response?.let {
                        it.setHttpCode(code)
                        it.setError(error)
                        it.setBody(data)
                    }
                    val info = MonitorInfo.parse(monitor)
                    info?.let {
                        if (Strings.isNullOrEmpty(it.getResult())) {
                            EventBus.getDefault().post(ApiMonitorInfoResultNull(monitor))
                        }
                        it.logDetails()
                        val resultText =
                            if (!Strings.isNullOrEmpty(it.getResult())) it.getResult() else "<not set>"
                        trace.putAttribute("Result", resultText)
                        trace.setRequestPayloadSize(it.getPayload().getRequestSize())
                        trace.setResponsePayloadSize(it.getPayload().getResponseSize())
                    }
                    trace.setResponseContentType("application/json")
                    trace.setHttpResponseCode(if (result.isSuccessful()) 200 else 500)
                    PerfReporter.report(trace)

                    if (response != null) {
                        AccountGidRidChanged.onApiResponse(response)
                    }
                    if (result.isSuccessful()) {
                        val msg: String
                        if (response !is SuccessResponse) {
                            msg = "IxbeVanTools call api:[success][$func][$uri][$method] $error $code body:$data"
                            AppLog.log("IxbeVanTools", msg)
                            AppDiagnostics.record(msg)
                        } else {
                            msg = "IxbeVanTools call api:[success][$func][$uri][$method] $error $code"
                            AppLog.log("IxbeVanTools", msg)
                            AppDiagnostics.record(msg)
                        }
                        if (response != null) {
                            emitter.onNext(response)
                            emitter.onComplete()
                        } else {
                            emitter.onError(APIResponseException(code, null, code, ""))
                            emitter.onComplete()
                        }
                    } else {
                        val msg =
                            "IxbeVanTools call api:[failed][$func][$uri][$method] $error $code body:$data"
                        AppLog.log("IxbeVanTools", msg)
                        AppDiagnostics.record(msg)
                        var message: String = String.format(
                            ADFreeBaseApplication.INSTANCE.getString(R.string.toast_error_api), code
                        )
                        if (error.equals("private", true)) {
                            response?.getMessage()?.let {
                                if (!TextUtils.isEmpty(it)) {
                                    message = it
                                }
                            }
                            emitter.onError(
                                APIResponseException(
                                    code, response?.getCode(), -14,
                                    message
                                )
                            )
                            emitter.onComplete()
                        } else if (error.equals("server", true)) {
                            response?.getMessage()?.let {
                                if (!TextUtils.isEmpty(it)) {
                                    message = it
                                }
                            }
                            emitter.onError(
                                APIResponseException(
                                    code, response?.getCode(), -13,
                                    message
                                )
                            )
                            emitter.onComplete()
                        } else if (error.equals("network", true)) {
                            // True for every login request, so a login network failure always uses
                            // the check-environment text.
                            if (isApiForegroundFirstTime) {
                                emitter.onError(
                                    APIResponseException(
                                        code, response?.getCode(), -15, ADFreeBaseApplication.INSTANCE
                                            .getString(R.string.dialog_desc_check_env), true
                                    )
                                )
                                emitter.onComplete()
                            } else {
                                emitter.onError(
                                    APIResponseException(
                                        code, response?.getCode(), -12,
                                        ADFreeBaseApplication.INSTANCE
                                            .getString(R.string.toast_net_error)
                                    )
                                )
                                emitter.onComplete()
                            }
                        } else if (error.equals("changed", true)) {
                            if (response != null) {
                                // False for login, so this clearing step is skipped and only the
                                // exception is raised.
                                if (isRidOrGidChangeClearAccount) {
                                    val account = Account()
                                    account.setGid(response.getGid())
                                    account.setRid(response.getRid())
                                    IxbeVanManager.accountStore().clearAccount(account)
                                }
                                emitter.onError(
                                    RidNotMatchException(
                                        code,
                                        response.getCode(),
                                        response.getCode() ?: -11
                                    )
                                )
                                emitter.onComplete()
                            } else {
                                emitter.onError(APIResponseException(code, null, -10, null))
                                emitter.onComplete()
                            }
                        } else if (error.equals("params", true)) {
                            if (response != null) {
                                emitter.onError(
                                    APIResponseException(
                                        code, response?.getCode(), response?.getCode()
                                            ?: -11, response?.getMessage()
                                    )
                                )
                                emitter.onComplete()
                            } else {
                                emitter.onError(APIResponseException(code, null, -10, null))
                                emitter.onComplete()
                            }
                        } else if (error.equals("upgrade", true)) {
                            if (response?.getUpgradeInfo() != null) {
                                emitter.onError(
                                    APIUpgradeException(
                                        code,
                                        response.getCode(),
                                        response.getUpgradeInfo()
                                    )
                                )
                                emitter.onComplete()
                            } else {
                                emitter.onError(
                                    APIResponseException(
                                        code,
                                        response?.getCode(), -10, null
                                    )
                                )
                                emitter.onComplete()
                            }
                        } else if (error.equals("unknown", true)) {
                            emitter.onError(
                                APIResponseException(
                                    code, response?.getCode(), -15, ADFreeBaseApplication.INSTANCE
                                        .getString(R.string.have_unkonw_error)
                                )
                            )
                            emitter.onComplete()
                        } else {
                            emitter.onError(
                                APIResponseException(
                                    code, response?.getCode(), code, message
                                )
                            )
                            emitter.onComplete()
                        }
                    }
                    // Released after emitting, as in the other callbacks.
                    result.destroy()
                } ?: run {
                    trace.setHttpResponseCode(500)
                    trace.stop()
                    emitter.onError(UseCaseException(-10, null))
                    emitter.onComplete()
                }
            }
        }

        /**
         * Forwards a failure to obtain the agent as the login error.
         */
        class LoginErrorHandler(
            private val emitter: ObservableEmitter<ApiResponse>
        ) : Consumer<Any> {
            override fun accept(any: Any) {
                onError(any as Throwable)
            }

            private fun onError(e: Throwable) {
                emitter.onError(e)
                emitter.onComplete()
            }
        }
    }

    /**
     * Takes the first-request snapshot and decides the push token at call time. The body is built
     * later, when the returned Observable is subscribed. The doOn hooks share one LoadStartTime,
     * so subscription time, success time and error time are measured against the same stamp.
     */
    fun loadAccount(requestValue: AccountRequestValue): Observable<AccountResult> {
        val func = "loadAccount"

        val isApiForegroundFirstTime: Boolean
        // Reading and clearing under the monitor means two concurrent first calls cannot both see
        // true.
        synchronized(this) {
            isApiForegroundFirstTime = firstRequest
            firstRequest = false
        }

        var pushToken = ""
        var pushTokenChannel = ""
        // A null current country does not equal "cn", so the stored token is still sent in that
        // case.
        if (PushSupport.isAvailable() && !DynamicConfigManager.getInstance().getCurrentCountry().equals("cn", true)) {
            // A missing or null stored token becomes an empty string, which performLoadAccount
            // then leaves out of the body.
            pushToken = ADFreeBaseApplication.getPreferences().getString("userFcmToken", "")?:""
            pushTokenChannel = "fcm"
        }

        // One holder per loadAccount call. recordApiStart writes it on subscribe, and the success
        // and error hooks read it.
        val startApiTime = LoadStartTime()
        return Observable.create<AccountResult> { emitter ->
            performLoadAccount(
                func,
                pushToken,
                pushTokenChannel,
                requestValue,
                emitter
            )
        }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { disposable ->
                recordApiStart(isApiForegroundFirstTime, startApiTime, disposable)
            }
            .doOnNext { response ->
                recordApiSuccess(isApiForegroundFirstTime, startApiTime, response)
            }
            .doOnNext { response ->
                // 标记 Appsflyer 数据上传成功
                markCampaignUploaded(response)
            }
            .doOnError { throwable ->
                recordApiError(isApiForegroundFirstTime, startApiTime, throwable)
            }
    }

    // Time at which the account request was subscribed, shared by the performance callbacks
    class LoadStartTime {
        /**
         * Epoch milliseconds written on subscribe. It stays 0 until then.
         */
        var millis: Long = 0
    }

    /**
     * The Observable emits a single UploadLogResult or an error. The work starts on the io
     * scheduler only when it is subscribed.
     */
    fun uploadLogByPath(path: String): Observable<UploadLogResult> {
        val func: String = "logUploadByPath"

        return Observable.create<UploadLogResult> { emitter ->
            performLogUpload(
                path,
                func,
                emitter
            )
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe { disposable ->
                onLogUploadStart(disposable)
            }
            .doOnNext { response ->
                onLogUploadNext(response)
            }
            .doOnError { throwable ->
                onLogUploadFailure(throwable)
            }
    }

    private fun onLogUploadStart(disposable: Disposable) {

    }

    private fun onLogUploadNext(response: UploadLogResult) {

    }

    private fun onLogUploadFailure(e: Throwable) {

    }

    /**
     * Login hooks run in chain order on each accepted reply. The success flag and tip are stored
     * before recordLoginSuccess updates the current country and reports timing, and
     * recordLoginError reports any failure.
     */
    fun login(alias: String, rootId: Int, androidId: String): Observable<LoginResponseValue> {
        val func = "loginApi"

        return Observable.create<LoginResponseValue> { emitter ->
            performLogin(func, alias, rootId, androidId, emitter)
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe { disposable ->
                onLoginStart(disposable)
            }
            .doOnNext { response ->
                onLoginNext(response)
            }
            .doOnNext { response ->
                onLoginSuccess(response)
            }
            .doOnNext { response ->
                recordLoginSuccess(response)
            }
            .doOnError { throwable ->
                recordLoginError(throwable)
            }
    }

}
