/*
 * Keeps the last line list in the app's preferences as JSON text under one key. saveLine writes
 * it, getCachedLines parses it back, and loadLine serves it to the repository as an Observable.
 * One shared instance serves all callers.
 */
package app.vpn.repository.local

import app.vpn.repository.LineDataResponse
import app.vpn.repository.LoadLineRequestValue
import com.client.app.core.model.ApiLineResponse
import com.google.gson.Gson
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.UseCaseException
import io.reactivex.rxjava3.core.Observable

/** The last line list the server sent, kept in the app's store. */
class LineLocalDataSource private constructor() {

    /** The cached list; fails with UseCaseException(-50) when none with lines is cached. */
    @Suppress("UNUSED_PARAMETER")
    fun loadLine(requestValue: LoadLineRequestValue): Observable<LineDataResponse> {
        // fromCallable defers the read to subscription time, so each subscriber sees the latest
        // save.
        return Observable.fromCallable {
            val cached = getCachedLines()
            // A missing, unparsable or empty list all end here as the -50 error, so the check
            // above leaves cached non-null.
            if (cached?.lines.isNullOrEmpty()) throw UseCaseException(-50, null)
            LineDataResponse(cached!!)
        }
    }

    fun saveLine(apiLineResponse: ApiLineResponse) {
        ADFreeBaseApplication.getPreferences().encode(KEY, Gson().toJson(apiLineResponse))
    }

    fun getCachedLines(): ApiLineResponse? = ApiLineResponse.parse(ADFreeBaseApplication.getPreferences().decodeString(KEY, null))

    companion object {
        private const val KEY = "line_data_cache"
        private val sInstance = LineLocalDataSource()

        @JvmStatic
        fun getInstance(): LineLocalDataSource = sInstance
    }
}
