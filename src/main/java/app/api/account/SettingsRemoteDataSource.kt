/*
 * Fetches the app settings through the API agent and uploads named log files. loadAllSettings runs
 * the agent call on the io scheduler and logs each phase. It then rejects a non-zero code, saves
 * auto_log_id to preferences and maps the body to a SettingsResponse. uploadLogFile goes through
 * AccountApi and records the returned log id. One eager instance is shared through getInstance.
 */
package app.api.account

import app.ixbevan.ApiRequestFailureLogger
import app.ixbevan.ApiRequestStartLogger
import app.ixbevan.ApiRequestSuccessLogger
import app.ixbevan.IxbeVanManager
import app.resources.AppDiagnostics
import app.resources.UpdateInfoResponse
import app.vpn.repository.SettingsFile
import app.vpn.repository.SettingsResponse
import com.core.logic.base.api.ApiNotifyResponse
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.APIResponseException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/** Settings on the API side: the update info and the named log files sent there. */
class SettingsRemoteDataSource private constructor() {

    /** GET /app/settings: the update info; the log names to upload automatically are stored as JSON under "auto_log_id". */
    fun loadAllSettings(): Observable<SettingsResponse> {
        val uri = ADFreeBaseApplication.getInstance().getApiBaseUrl() + "/app/settings"
        // Because HTML escaping is off, characters such as '=' and '&' in the uri stay literal in
        // the request JSON.
        val gson = GsonBuilder().disableHtmlEscaping().create()
        val requestJson = gson.toJson(mapOf("method" to "GET", "classify" to "general", "uri" to uri, "type" to "json"))
        return Observable.create<ApiNotifyResponse> { emitter ->
            IxbeVanManager.getInstance().getAgent().subscribe(
                ApiCallTask(uri, "GET", requestJson, null, "loadAllSettings", emitter, false, true), ErrorConsumer(emitter)
            )
        }.subscribeOn(Schedulers.io())
            .doOnSubscribe(ApiRequestStartLogger<ApiNotifyResponse>("loadAllSettings"))
            .doOnNext(ApiRequestSuccessLogger("loadAllSettings"))
            .doOnError(ApiRequestFailureLogger<ApiNotifyResponse>("loadAllSettings"))
            .map { response ->
                // The agent's callback parses only the envelope; the settings are read from the body it keeps.
                if (response.code != 0) throw APIResponseException(null, response.code, response.code ?: -11, response.message)
                // A null code also fails the check above, and its exception then gets -11 in place
                // of the code. A body that is not a JSON object makes asJsonObject throw, which
                // reaches the subscriber as an error.
                val settings = JsonParser.parseString(response.body).asJsonObject
                // The value is stored as JSON text, so a string value keeps its quotes; a missing
                // key stores an empty string.
                ADFreeBaseApplication.getPreferences().putString("auto_log_id", settings.get("auto_log_id")?.toString() ?: "")
                SettingsResponse(gson.fromJson(settings, UpdateInfoResponse::class.java))
            }
    }

    /** Uploads the file at path (as the log upload does); name says which log it is. */
    fun uploadLogFile(path: String, name: String): Observable<SettingsFile> {
        return AccountApi.getInstance().uploadLogByPath(path)
            .map { result ->
                AppDiagnostics.record("uploaded $name as ${result.logId}")
                // The caller gets an empty SettingsFile; the log id goes only to the diagnostics
                // file.
                SettingsFile()
            }
    }

    companion object {
        private val sInstance = SettingsRemoteDataSource()

        @JvmStatic
        fun getInstance(): SettingsRemoteDataSource = sInstance
    }
}
