/*
 * Fetches the general notices through the shared agent and turns the server's JSON code into a
 * success or an error. getNotifyData creates an observable whose subscription calls fetchNotice on
 * an io thread. fetchNotice describes a GET request, runs it through ApiCallTask and
 * ApiResultCallback, and routes the parsed ApiNotifyResponse to handleResponse. Only a JSON code
 * of exactly 0 emits a NoticeResponse; every other outcome reaches the outer emitter as an error.
 */
package app.api.account

import app.ixbevan.IxbeVanManager
import app.ixbevan.ApiRequestFailureLogger
import app.ixbevan.ApiRequestStartLogger
import app.ixbevan.ApiRequestSuccessLogger
import app.vpn.repository.GetNotifyDataRequestValue
import app.vpn.repository.NoticeResponse
import com.core.logic.base.api.ApiNotifyResponse
import app.resources.AppDiagnostics
import app.resources.AppLog
import com.google.gson.GsonBuilder
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.APIResponseException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

class NoticeRepository {
    companion object {
        /**
         * Volatile together with the second null check inside the lock keeps concurrent
         * getInstance calls from creating two instances.
         */
        @Volatile
        private var instance: NoticeRepository? = null

        fun getInstance(): NoticeRepository {
            if (instance == null) {
                synchronized(NoticeRepository::class.java) {
                    if (instance == null) {
                        instance = NoticeRepository()
                    }
                }
            }
            return instance!!
        }

        @JvmStatic
        fun handleResponse(emitter: ObservableEmitter<NoticeResponse>, notifyResponse: ApiNotifyResponse) {
            // For example, code 3 with message "x" gives APIResponseException(null, 3, 3, "x"),
            // and a missing code gives (null, null, -11, message). There is no transport code at
            // this level, so the first argument is null.
            if (notifyResponse.code == null || notifyResponse.code != 0) {
                emitter.onError(
                    APIResponseException(
                        null,
                        notifyResponse.code,
                        notifyResponse.code ?: -11,
                        notifyResponse.message
                    )
                )
                emitter.onComplete()
            } else {
                emitter.onNext(NoticeResponse(notifyResponse))
                emitter.onComplete()
            }
        }

        @JvmStatic
        fun handleError(emitter: ObservableEmitter<NoticeResponse>, throwable: Throwable) {
            // Failures are passed on unchanged, so a caller sees the exception built by
            // ApiResultCallback or raised by the agent.
            emitter.onError(throwable)
            emitter.onComplete()
        }

        @JvmStatic
        private fun fetchNotice(funcName: String, emitter: ObservableEmitter<NoticeResponse>) {
            val uri = ADFreeBaseApplication.getInstance().getApiBaseUrl() + "/app/notice"
            // The same map supplies the uri and method below and is serialized whole as the
            // request JSON.
            val params = mapOf("method" to "GET", "classify" to "general", "uri" to uri, "type" to "json")
            // The inner request also subscribes on an io thread and logs its start, success and
            // failure around the call.
            val request = Observable.create<ApiNotifyResponse> { agentEmitter ->
                val requestUri = params["uri"] as String
                val requestMethod = params["method"] as String
                val requestJson = GsonBuilder().disableHtmlEscaping().create().toJson(params)
                // This request carries no body
                val requestBody: String? = null
                val requestBytes = requestBody?.toByteArray(Charsets.UTF_8)
                // With no body, requestBytes is null and the length is logged as 0.
                val bodyLength = requestBytes?.size ?: 0
                val message = "IxbeVanTools call api:[Start][" + funcName + "][" + requestUri + "][" + requestMethod + "] " + requestJson + " bodyLength=" + bodyLength + " requestBody=" + requestBody
                AppLog.log("IxbeVanTools", message)
                AppDiagnostics.log(message)
                // The agent's success consumer issues the call and its error consumer fails
                // agentEmitter. Network errors here do not request a dialog, and a rid change
                // saves the new account.
                IxbeVanManager.getInstance().getAgent().subscribe(
                    ApiCallTask(requestUri, requestMethod, requestJson, requestBytes, funcName, agentEmitter, false, true),
                    ErrorConsumer(agentEmitter)
                )
            }.subscribeOn(Schedulers.io())
                .doOnSubscribe(ApiRequestStartLogger<ApiNotifyResponse>(funcName))
                .doOnNext(ApiRequestSuccessLogger(funcName))
                .doOnError(ApiRequestFailureLogger<ApiNotifyResponse>(funcName))
            // Parsed responses go through handleResponse, and every failure, including agent
            // errors, is forwarded unchanged. Disposing the outer observable disposes the request.
            emitter.setDisposable(request.subscribe({ handleResponse(emitter, it) }, { handleError(emitter, it) }))
        }
    }

    /**
     * Each subscription starts one fresh notice request on an io thread.
     */
    fun getNotifyData(requestValue: GetNotifyDataRequestValue): Observable<NoticeResponse> {
        return Observable.create { emitter: ObservableEmitter<NoticeResponse> ->
            fetchNotice("getNotifyData", emitter)
        }.subscribeOn(Schedulers.io())
    }
}
