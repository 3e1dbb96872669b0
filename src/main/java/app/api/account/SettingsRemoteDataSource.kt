package app.api.account

import app.resources.AppDiagnostics
import app.resources.UpdateInfoResponse
import app.vpn.repository.SettingsFile
import app.vpn.repository.SettingsResponse
import io.reactivex.rxjava3.core.Observable

/** Settings on the API side: the update info and the named log files sent there. */
class SettingsRemoteDataSource private constructor() {

    /** The API has no settings endpoint: the answer is an empty update info (no update, no notice). */
    fun loadAllSettings(): Observable<SettingsResponse> = Observable.fromCallable { SettingsResponse(UpdateInfoResponse()) }

    /** Uploads the file at path (as the log upload does); name says which log it is. */
    fun downloadSettingsFile(path: String, name: String): Observable<SettingsFile> {
        return AccountApi.getInstance().uploadLogByPath(path)
            .map { result ->
                AppDiagnostics.record("uploaded $name as ${result.logId}")
                SettingsFile()
            }
    }

    companion object {
        private val sInstance = SettingsRemoteDataSource()

        @JvmStatic
        fun getInstance(): SettingsRemoteDataSource = sInstance
    }
}
