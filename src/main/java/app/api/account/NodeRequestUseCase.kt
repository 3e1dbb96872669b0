/*
 * Fetches the node list in three steps: execute asks FalconSDKManager for the current nodes
 * version, getNodes sends a GET for that version through the IxbeVan agent, and
 * handleNodesResponse turns the parsed reply into a LineDataResponse or an error. getNodes wraps
 * the agent's asynchronous callback in an Observable and records a Firebase HTTP metric around the
 * call. It also maps the agent's error text onto exception types and negative codes. The whole
 * chain subscribes on the RxJava io scheduler, so the network work stays off the caller's thread.
 */
package app.api.account

import android.text.TextUtils
import com.client.app.core.R
import app.ads.DynamicConfigManager
import app.ixbevan.IxbeVanManager
import app.ixbevan.ApiRequestFailureLogger
import app.ixbevan.ApiRequestStartLogger
import app.ixbevan.ApiRequestSuccessLogger
import com.client.app.core.logic.api.FalconSDKManager
import app.vpn.proxy.manager.ProxyServiceManager
import app.vpn.repository.LineDataResponse
import app.vpn.repository.LoadLineRequestValue
import app.network.method.ApiMethodResolver
import app.bean.Account
import com.client.app.core.model.ApiLineResponse
import app.bean.MonitorInfo
import app.bean.SuccessResponse
import app.event.AccountGidRidChanged
import app.event.ApiMonitorInfoResultNull
import app.perf.PerfReporter
import app.resources.AppDiagnostics
import app.resources.AppLog
import com.google.common.base.Strings
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.gson.GsonBuilder
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.APIResponseException
import com.valtavo.logic.core.bean.exception.APIUpgradeException
import com.valtavo.logic.core.bean.exception.RidNotMatchException
import com.valtavo.logic.core.bean.exception.UseCaseException
import falconapi.AsyncCallback
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/**
 * Holds no state of its own; all request logic lives in the companion, and the instance only gives
 * callers an entry point to execute.
 */
class NodeRequestUseCase {

    /**
     * Each step starts only after the previous one emits, so a failure to get the version skips
     * the request entirely and reaches the subscriber as that error.
     */
    fun execute(requestValue: LoadLineRequestValue): Observable<LineDataResponse> {
        return FalconSDKManager.getInstance().getNodesVersion()
            .flatMap { version -> getNodes(version) }
            .flatMap { apiResponse -> handleNodesResponse(apiResponse) }
            .subscribeOn(Schedulers.io())
    }

    companion object {
        /**
         * Lazily created shared instance, set only through setInstance from getInstance.
         */
        private var instance: NodeRequestUseCase? = null
        fun getInstance(): NodeRequestUseCase {
            if (null == instance) {
                // The second null check inside the lock stops two threads that both passed the
                // outer check from each creating an instance.
                synchronized(NodeRequestUseCase::class.java) {
                    if (null == instance) {
                        setInstance(NodeRequestUseCase())
                    }
                }
            }
            return instance!!
        }

        private fun setInstance(instance: NodeRequestUseCase?) {
            Companion.instance = instance
        }

        /**
         * Builds the request description, hands it to the agent and converts the callback result
         * into an ApiLineResponse, or into an exception chosen from the agent's error text.
         */
        fun getNodes(version: String): Observable<ApiLineResponse> {
            // The version is appended as a query parameter, so the target is the configured API
            // base URL followed by /nodes?version= and the version string.
            val target = ADFreeBaseApplication.INSTANCE.getApiBaseUrl() + "/nodes?version=" + version
            val params = mapOf("method" to "GET", "classify" to "general", "uri" to target, "type" to "json")
            val func = "loadLine"
            // When set, a network failure reports the "check environment" message instead of the plain network error
            val checkEnvOnNetworkError = false
            // When set, a gid/rid change reported by the server is stored before the error is raised
            val saveAccountOnChange = true
            return Observable.create<ApiLineResponse> { emitter ->
                val uri = params["uri"] as String
                val method = params["method"] as String
                val gsonBuilder = GsonBuilder()
                // Gson escapes characters such as = and & by default, which would turn the query
                // string inside uri into unicode escapes in the JSON sent to the agent.
                gsonBuilder.disableHtmlEscaping()
                val json = gsonBuilder.create().toJson(params)
                // A GET sends no body, so bodyBytes is null and bodyLength is 0, and the log line
                // shows requestBody=null.
                val requestBody: String? = null
                val bodyBytes = requestBody?.toByteArray(Charsets.UTF_8)
                val bodyLength = bodyBytes?.size ?: 0
                val startMessage = "IxbeVanTools call api:[Start][" + func + "][" + uri + "][" + method + "] " + json +
                        " bodyLength=" + bodyLength + " requestBody=" + requestBody.toString()
                AppLog.d("IxbeVanTools", startMessage)
                AppDiagnostics.record(startMessage)
                // The request is sent only once the agent has been obtained; an error from
                // getAgent is passed straight to the subscriber.
                IxbeVanManager.getInstance().getAgent().subscribe({ agent ->
                    val domainTemplate = ADFreeBaseApplication.INSTANCE.getString(R.string.FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE)
                    // The template is filled with the full uri, so the metric is named after the
                    // request URL rather than a fixed host.
                    val domain = String.format(domainTemplate, uri)
                    val metric = Firebase.performance.newHttpMetric(domain, ApiMethodResolver.resolveMethod(method))
                    metric.start()
                    val country = DynamicConfigManager.getInstance().getCurrentCountry("-")
                    // The country attribute is skipped when the config manager returns null.
                    if (country != null) {
                        metric.putAttribute("UserCountry", country.uppercase(Locale.getDefault()))
                    }
                    // Runs when the agent finishes; every path through it ends the emitter with
                    // either a response or an error.
                    val callback = AsyncCallback { result ->
                        metric.putAttribute(
                            "Connection",
                            ProxyServiceManager.getInstance().currentNetworkTypeName()
                        )
                        // Recorded as the metric's response code for any unsuccessful call,
                        // whatever code the agent reported.
                        val failedCode = 500
                        if (result != null) {
                            val monitorInfo = result.monitorInfo
                            val resultCode = result.code.toInt()
                            val body = result.body
                            val error = result.error
                            // An empty or null body is replaced by "{}", so Gson still builds an
                            // ApiLineResponse with default fields and a failed call with no body
                            // still carries httpCode and error.
                            val data = if (Strings.isNullOrEmpty(body)) "{}" else body
                            val parsed: ApiLineResponse? = if (!Strings.isNullOrEmpty(data) && data != null) {
                                try {
                                    val parseBuilder = GsonBuilder()
                                    parseBuilder.disableHtmlEscaping()
                                    parseBuilder.create().fromJson(data, ApiLineResponse::class.java)
                                } catch (e: Exception) {
                                    AppDiagnostics.record("APIResponse parse error: data=$body", e)
                                    null
                                }
                            } else {
                                null
                            }
                            // The transport's code, error text and raw body are copied onto the
                            // parsed object so handleNodesResponse can check httpCode later.
                            val response = parsed?.apply {
                                httpCode = resultCode
                                this.error = error
                                this.body = body
                            }
                            val info = MonitorInfo.parse(monitorInfo)
                            if (info != null) {
                                // A monitor record with an empty result is posted on the EventBus
                                // before its details are logged and added to the metric.
                                if (Strings.isNullOrEmpty(info.result)) {
                                    EventBus.getDefault().post(ApiMonitorInfoResultNull(monitorInfo))
                                }
                                info.logDetails()
                                metric.putAttribute("Result", if (!Strings.isNullOrEmpty(info.result)) info.result else "<not set>")
                                metric.setRequestPayloadSize(info.payload.requestSize)
                                metric.setResponsePayloadSize(info.payload.responseSize)
                            }
                            metric.setResponseContentType("application/json")
                            // The metric only ever records 200 or 500 here; the real code stays in
                            // resultCode.
                            metric.setHttpResponseCode(if (result.isSuccessful) 200 else failedCode)
                            PerfReporter.report(metric)
                            // Every parsed response, successful or not, is passed to
                            // AccountGidRidChanged before the result is branched on.
                            if (response != null) {
                                AccountGidRidChanged.onApiResponse(response)
                            }
                            if (result.isSuccessful) {
                                // The body is logged only when the response is not a
                                // SuccessResponse; for a SuccessResponse the body is left out of
                                // the success line.
                                if (response !is SuccessResponse) {
                                    val successMessage = "IxbeVanTools call api:[success][" + func + "][" + uri + "][" + method + "] " +
                                            error + " " + resultCode + " body:" + body
                                    AppLog.d("IxbeVanTools", successMessage)
                                    AppDiagnostics.record(successMessage)
                                } else {
                                    val successMessage = "IxbeVanTools call api:[success][" + func + "][" + uri + "][" + method + "] " +
                                            error + " " + resultCode
                                    AppLog.d("IxbeVanTools", successMessage)
                                    AppDiagnostics.record(successMessage)
                                }
                                // A successful call without a parseable body fails with the
                                // transport code as both the HTTP code and the error code.
                                if (response != null) {
                                    emitter.onNext(response)
                                    emitter.onComplete()
                                } else {
                                    emitter.onError(APIResponseException(resultCode, null, resultCode, ""))
                                    // Once onError has run, the create emitter ignores this
                                    // onComplete, so the stream ends with the error; the same
                                    // holds in every branch below.
                                    emitter.onComplete()
                                }
                            } else {
                                val failedMessage = "IxbeVanTools call api:[failed][" + func + "][" + uri + "][" + method + "] " +
                                        error + " " + resultCode + " body:" + body
                                AppLog.d("IxbeVanTools", failedMessage)
                                AppDiagnostics.record(failedMessage)
                                // Default failure message, the toast_error_api text filled in with
                                // the result code; only the private and server branches may
                                // replace it.
                                val errorTemplate = ADFreeBaseApplication.INSTANCE.getString(R.string.toast_error_api)
                                var message = String.format(errorTemplate, resultCode)
                                // Keywords are tested case-insensitively in this order and the
                                // first match wins, so an error text such as "Server network
                                // error" is handled as a server error with code -13.
                                if (error.contains("private", true)) {
                                    val serverMessage = response?.message
                                    if (serverMessage != null) {
                                        if (!TextUtils.isEmpty(serverMessage)) {
                                            message = serverMessage
                                        }
                                    }
                                    // A non-empty server message overrides the formatted default;
                                    // an empty or missing one keeps it.
                                    emitter.onError(APIResponseException(resultCode, response?.code, -14, message))
                                    emitter.onComplete()
                                } else if (error.contains("server", true)) {
                                    val serverMessage = response?.message
                                    if (serverMessage != null) {
                                        if (!TextUtils.isEmpty(serverMessage)) {
                                            message = serverMessage
                                        }
                                    }
                                    emitter.onError(APIResponseException(resultCode, response?.code, -13, message))
                                    emitter.onComplete()
                                } else if (error.contains("network", true)) {
                                    // With the flag false the network branch always takes the
                                    // toast_net_error path with code -12.
                                    if (checkEnvOnNetworkError) {
                                        val envMessage = ADFreeBaseApplication.INSTANCE.getString(R.string.dialog_desc_check_env)
                                        emitter.onError(APIResponseException(resultCode, response?.code, -15, envMessage, true))
                                        emitter.onComplete()
                                    } else {
                                        val netMessage = ADFreeBaseApplication.INSTANCE.getString(R.string.toast_net_error)
                                        emitter.onError(APIResponseException(resultCode, response?.code, -12, netMessage))
                                        emitter.onComplete()
                                    }
                                } else if (error.contains("changed", true)) {
                                    // The new gid and rid from the response are saved before the
                                    // error is raised, so the next request can use them.
                                    if (response != null) {
                                        if (saveAccountOnChange) {
                                            val account = Account()
                                            account.gid = response.gid
                                            account.rid = response.rid
                                            IxbeVanManager.accountStore().saveAccount(account)
                                        }
                                        // The server's code is used as the error code when
                                        // present, otherwise -11.
                                        emitter.onError(RidNotMatchException(resultCode, response.code, response.code ?: -11))
                                        emitter.onComplete()
                                    } else {
                                        // Without a parsed response there is no gid or rid to
                                        // save, so only a generic error with code -10 is raised.
                                        emitter.onError(APIResponseException(resultCode, null, -10, null))
                                        emitter.onComplete()
                                    }
                                } else if (error.contains("params", true)) {
                                    // Parameter errors pass the server's code and message through
                                    // unchanged, falling back to -11 when the code is null.
                                    if (response != null) {
                                        emitter.onError(
                                            APIResponseException(resultCode, response.code, response.code ?: -11, response.message)
                                        )
                                        emitter.onComplete()
                                    } else {
                                        emitter.onError(APIResponseException(resultCode, null, -10, null))
                                        emitter.onComplete()
                                    }
                                } else if (error.contains("upgrade", true)) {
                                    // An upgrade error becomes APIUpgradeException only when the
                                    // response carries upgrade info; otherwise it is a generic -10
                                    // error.
                                    val upgrade = response?.upgradeInfo
                                    if (response != null && upgrade != null) {
                                        emitter.onError(APIUpgradeException(resultCode, response.code, upgrade))
                                        emitter.onComplete()
                                    } else {
                                        emitter.onError(APIResponseException(resultCode, response?.code, -10, null))
                                        emitter.onComplete()
                                    }
                                } else if (error.contains("unknown", true)) {
                                    // Unknown errors use a fixed localized message with code -15,
                                    // the same code the network branch would use with the
                                    // environment check enabled.
                                    val unknownMessage = ADFreeBaseApplication.INSTANCE.getString(R.string.have_unkonw_error)
                                    emitter.onError(APIResponseException(resultCode, response?.code, -15, unknownMessage))
                                    emitter.onComplete()
                                } else {
                                    // Any other error text uses the transport code as the error
                                    // code with the formatted default message.
                                    emitter.onError(APIResponseException(resultCode, response?.code, resultCode, message))
                                    emitter.onComplete()
                                }
                            }
                            // Runs last in the non-null branch, after every value taken from
                            // result has been used.
                            result.destroy()
                        } else {
                            // A null result has no monitor data to attach, so the metric is marked
                            // 500 and stopped here before the -10 error.
                            metric.setHttpResponseCode(500)
                            metric.stop()
                            emitter.onError(UseCaseException(-10, null))
                            emitter.onComplete()
                        }
                    }
                    // A null return from callAPI is treated as a failed request and ends the
                    // stream with code -10.
                    if (agent.callAPI(json, bodyBytes, callback) == null) {
                        val nullMessage = "IxbeVanTools call api:[failed][" + func + "][" + uri + "][" + method + "] req is null"
                        AppLog.d("IxbeVanTools", nullMessage)
                        AppDiagnostics.record(nullMessage)
                        emitter.onError(UseCaseException(-10, null))
                        emitter.onComplete()
                    }
                }, { e ->
                    emitter.onError(e)
                    emitter.onComplete()
                })
            }.subscribeOn(Schedulers.io())
                .doOnSubscribe(ApiRequestStartLogger<ApiLineResponse>(func))
                .doOnNext(ApiRequestSuccessLogger(func))
                .doOnError(ApiRequestFailureLogger<ApiLineResponse>(func))
        }

        /**
         * Checks the HTTP code first, then the server's own code, then the node list, and emits
         * LineDataResponse only when all three pass.
         */
        fun handleNodesResponse(response: ApiLineResponse): Observable<LineDataResponse> {
            return if (response.httpCode == 200) {
                val errno = response.code
                // A null code counts as failure, not as 0.
                if (errno != null && errno == 0) {
                    val list = response.nodes
                    // Code 0 with a missing or empty node list still fails, as a UseCaseException
                    // carrying code 0.
                    if (list == null || list.isEmpty()) {
                        return Observable.error<LineDataResponse>(UseCaseException(errno, null))
                    }
                    Observable.just(LineDataResponse(response))
                } else {
                    // A server error on HTTP 200 uses the server code, or -11 if it is null; for
                    // example code 3 gives an APIResponseException with code 3 and the server
                    // message.
                    Observable.error<LineDataResponse>(
                        APIResponseException(
                            null,
                            response.code,
                            response.code ?: -11,
                            response.message
                        )
                    )
                }
            } else {
                // A non-200 reply reuses the HTTP code as the error code and carries the
                // transport's error text as the message.
                Observable.error<LineDataResponse>(
                    APIResponseException(
                        response.httpCode,
                        null,
                        response.httpCode,
                        response.error
                    )
                )
            }
        }
    }
}
