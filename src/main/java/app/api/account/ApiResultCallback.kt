/*
 * Turns the agent's asynchronous ApiResult into one terminal emission on an RxJava emitter. It
 * parses the body as JSON into an ApiNotifyResponse and copies transport values onto it. It
 * records connection, monitor result, payload sizes and a status on the Firebase metric, then
 * reports the metric. A successful result emits the parsed response, and a failed one is mapped by
 * its error string onto an exception with a fallback code. A non-null result is destroyed after
 * the emitter is terminated.
 */
package app.api.account

import android.text.TextUtils
import app.R
import app.ixbevan.IxbeVanManager
import app.vpn.proxy.manager.ProxyServiceManager
import app.bean.Account
import com.core.logic.base.api.ApiNotifyResponse
import app.bean.ApiResponse
import app.bean.MonitorInfo
import app.bean.SuccessResponse
import app.event.AccountGidRidChanged
import app.event.ApiMonitorInfoResultNull
import app.perf.PerfReporter
import app.resources.AppDiagnostics
import app.resources.AppLog
import com.google.common.base.Strings
import com.google.firebase.perf.metrics.HttpMetric
import com.google.gson.GsonBuilder
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.APIResponseException
import com.valtavo.logic.core.bean.exception.APIUpgradeException
import com.valtavo.logic.core.bean.exception.RidNotMatchException
import com.valtavo.logic.core.bean.exception.UseCaseException
import falconapi.ApiResult
import falconapi.AsyncCallback
import io.reactivex.rxjava3.core.ObservableEmitter
import org.greenrobot.eventbus.EventBus

/**
 * The trace arrives already started by ApiCallTask; this class only annotates it and hands it on.
 */
class ApiResultCallback<T : Any>(
    private val trace: HttpMetric,
    private val funcName: String,
    private val uri: String,
    private val method: String,
    private val emitter: ObservableEmitter<T>,
    private val showDialogOnNetworkError: Boolean,
    private val updateAccountOnChange: Boolean
) : AsyncCallback {
    /**
     * The connection type is recorded first, so the metric carries it on both the null and the
     * non-null path.
     */
    override fun callback(result: ApiResult?) {
        trace.putAttribute("Connection", ProxyServiceManager.getInstance().currentNetworkTypeName())
        if (result != null) {
            val monitorInfo = result.monitorInfo
            var apiResponse: ApiResponse? = null
            val code = result.code.toInt()
            val data = result.body
            val error = result.error
            var body = data
            // Putting "{}" in place of an empty body makes Gson return an ApiNotifyResponse with
            // unset fields instead of null, so the check below always passes and apiResponse stays
            // null only when parsing throws.
            if (Strings.isNullOrEmpty(data)) {
                body = "{}"
            }
            if (!Strings.isNullOrEmpty(body) && body != null) {
                try {
                    apiResponse = GsonBuilder().disableHtmlEscaping().create().fromJson(body, ApiNotifyResponse::class.java)
                } catch (e: Exception) {
                    // The parse error is logged with the raw body and swallowed, which leaves
                    // apiResponse null for the branches below.
                    AppDiagnostics.log("APIResponse parse error: data=$data", e)
                    apiResponse = null
                }
            }
            // Transport values are copied beside the parsed ones; apiResponse.code stays the
            // server's code from the JSON.
            apiResponse?.apply {
                this.httpCode = code
                this.error = error
                this.body = data
            }
            // When MonitorInfo.parse returns null, no result or payload attributes are set on the
            // metric.
            val info = MonitorInfo.parse(monitorInfo)
            if (info != null) {
                // An empty monitor result is announced on the EventBus with the raw monitor
                // string, and the metric attribute becomes "<not set>".
                if (Strings.isNullOrEmpty(info.result)) {
                    EventBus.getDefault().post(ApiMonitorInfoResultNull(monitorInfo))
                }
                info.logDetails()
                trace.putAttribute("Result", if (!Strings.isNullOrEmpty(info.result)) info.result else "<not set>")
                trace.setRequestPayloadSize(info.payload.requestSize)
                trace.setResponsePayloadSize(info.payload.responseSize)
            }
            trace.setResponseContentType("application/json")
            // The status is synthetic: 200 for any successful result and 500 otherwise, whatever
            // the transport code is.
            trace.setHttpResponseCode(if (result.isSuccessful) 200 else 500)
            PerfReporter.report(trace)
            if (apiResponse != null) {
                // Every parsed response, successful or not, is offered to AccountGidRidChanged
                // before the emitter is terminated.
                AccountGidRidChanged.onApiResponse(apiResponse)
            }
            if (result.isSuccessful) {
                // The body is appended to the log unless the parsed object is a SuccessResponse.
                if (apiResponse !is SuccessResponse) {
                    val successMessage = "IxbeVanTools call api:[success][" + this.funcName + "][" + this.uri + "][" + this.method + "] " + error + " " + code + " body:" + data
                    AppLog.log("IxbeVanTools", successMessage)
                    AppDiagnostics.log(successMessage)
                } else {
                    val successMessage = "IxbeVanTools call api:[success][" + this.funcName + "][" + this.uri + "][" + this.method + "] " + error + " " + code
                    AppLog.log("IxbeVanTools", successMessage)
                    AppDiagnostics.log(successMessage)
                }
                if (apiResponse != null) {
                    // The parsed object is an ApiNotifyResponse, so the emitter's T must accept
                    // that type for this cast to hold downstream.
                    @Suppress("UNCHECKED_CAST")
                    this.emitter.onNext(apiResponse as T)
                    this.emitter.onComplete()
                } else {
                    // A success with a body that could not be parsed becomes an
                    // APIResponseException whose first and third arguments are both the transport
                    // code.
                    this.emitter.onError(APIResponseException(code, null, code, ""))
                    this.emitter.onComplete()
                }
            } else {
                val failedMessage = "IxbeVanTools call api:[failed][" + this.funcName + "][" + this.uri + "][" + this.method + "] " + error + " " + code + " body:" + data
                AppLog.log("IxbeVanTools", failedMessage)
                AppDiagnostics.log(failedMessage)
                // This default is the toast_error_api text with the transport code filled in. Only
                // the private and server branches may replace it with a non-empty server message,
                // and the final fallback branch uses it as is.
                var messageFromApi = ADFreeBaseApplication.getInstance().getString(R.string.toast_error_api).format(code)
                // Error strings are compared ignoring case, so "Server" and "SERVER" take the same
                // branch. Each branch passes the transport code first and the JSON code, which may
                // be null, second.
                if (error.equals("private", true)) {
                    if (apiResponse != null) {
                        val serverMessage = apiResponse.message
                        if (serverMessage != null) {
                            if (!TextUtils.isEmpty(serverMessage)) {
                                messageFromApi = serverMessage
                            }
                        }
                    }
                    val integer2 = apiResponse?.code
                    this.emitter.onError(APIResponseException(code, integer2, -14, messageFromApi))
                    this.emitter.onComplete()
                } else if (error.equals("server", true)) {
                    if (apiResponse != null) {
                        val serverMessage = apiResponse.message
                        if (serverMessage != null) {
                            if (!TextUtils.isEmpty(serverMessage)) {
                                messageFromApi = serverMessage
                            }
                        }
                    }
                    val integer2 = apiResponse?.code
                    this.emitter.onError(APIResponseException(code, integer2, -13, messageFromApi))
                    this.emitter.onComplete()
                } else if (error.equals("network", true)) {
                    // Network failures ignore the server message. With the dialog flag they use
                    // code -15, the environment-check text and a trailing true; without it they
                    // use code -12 and the network toast text.
                    if (this.showDialogOnNetworkError) {
                        val integer2 = apiResponse?.code
                        val envMessage = ADFreeBaseApplication.getInstance().getString(R.string.dialog_desc_check_env)
                        this.emitter.onError(APIResponseException(code, integer2, -15, envMessage, true))
                        this.emitter.onComplete()
                    } else {
                        val integer2 = apiResponse?.code
                        val netMessage = ADFreeBaseApplication.getInstance().getString(R.string.toast_net_error)
                        this.emitter.onError(APIResponseException(code, integer2, -12, netMessage))
                        this.emitter.onComplete()
                    }
                } else if (error.equals("changed", true)) {
                    if (apiResponse != null) {
                        // Only gid and rid are copied into a new Account before it is saved, and
                        // only when updateAccountOnChange is set.
                        if (this.updateAccountOnChange) {
                            val account = Account()
                            account.gid = apiResponse.gid
                            account.rid = apiResponse.rid
                            IxbeVanManager.accountStore().saveAccount(account)
                        }
                        val integer2 = apiResponse.code
                        // The JSON code is passed as is, and it is passed again as the third
                        // argument, with -11 when it is absent.
                        val integer3 = apiResponse.code ?: -11
                        this.emitter.onError(RidNotMatchException(code, integer2, integer3))
                        this.emitter.onComplete()
                    } else {
                        this.emitter.onError(APIResponseException(code, null, -10, null))
                        this.emitter.onComplete()
                    }
                } else if (error.equals("params", true)) {
                    if (apiResponse != null) {
                        val integer2 = apiResponse.code
                        // A params error reuses the server's code and message directly, so the
                        // message may be null.
                        val integer3 = apiResponse.code ?: -11
                        val messageFromApi = apiResponse.message
                        this.emitter.onError(APIResponseException(code, integer2, integer3, messageFromApi))
                        this.emitter.onComplete()
                    } else {
                        this.emitter.onError(APIResponseException(code, null, -10, null))
                        this.emitter.onComplete()
                    }
                } else if (error.equals("upgrade", true)) {
                    // Only an upgrade response carrying upgradeInfo becomes an
                    // APIUpgradeException; anything else falls back to code -10.
                    if (apiResponse?.upgradeInfo != null) {
                        val integer2 = apiResponse.code
                        val upgrade = apiResponse.upgradeInfo
                        this.emitter.onError(APIUpgradeException(code, integer2, upgrade))
                        this.emitter.onComplete()
                    } else {
                        this.emitter.onError(APIResponseException(code, apiResponse?.code, -10, null))
                        this.emitter.onComplete()
                    }
                } else if (error.equals("unknown", true)) {
                    val integer2 = apiResponse?.code
                    val unknownMessage = ADFreeBaseApplication.getInstance().getString(R.string.have_unkonw_error)
                    this.emitter.onError(APIResponseException(code, integer2, -15, unknownMessage))
                    this.emitter.onComplete()
                } else {
                    val integer2 = apiResponse?.code
                    this.emitter.onError(APIResponseException(code, integer2, code, messageFromApi))
                    this.emitter.onComplete()
                }
            }
            // destroy runs after the emitter has already been terminated, so no emission reads
            // result afterwards.
            result.destroy()
        } else {
            // With no result there is nothing to parse, so the metric is marked 500 and stopped
            // here instead of going to PerfReporter.
            trace.setHttpResponseCode(500)
            trace.stop()
            this.emitter.onError(UseCaseException(-10, null))
            this.emitter.onComplete()
        }
    }
}
