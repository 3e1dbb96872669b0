/*
 * Caches the notices and the set of read notice numbers in the app's preferences, as JSON text
 * under two keys. loadNotify serves the cached notices to the repository. saveNumber adds a number
 * to the read set, and getNumbers returns that set so callers can tell which notices are read.
 */
package app.vpn.repository.local

import app.vpn.repository.GetNotifyDataRequestValue
import app.vpn.repository.NoticeResponse
import com.core.logic.base.api.ApiNotifyResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.UseCaseException
import io.reactivex.rxjava3.core.Observable

/** The last notices the server sent and the numbers of those the user has read. */
class NotifyLocalDataSource private constructor() {

    /** The cached notices; fails with UseCaseException(-50) when none are cached. */
    @Suppress("UNUSED_PARAMETER")
    fun loadNotify(requestValue: GetNotifyDataRequestValue): Observable<NoticeResponse> {
        return Observable.fromCallable {
            val json = ADFreeBaseApplication.getPreferences().decodeString(KEY_RESPONSE, null)
            // Null or empty text gives null and so the -50 error; malformed text makes fromJson
            // throw, and fromCallable passes that on as the error instead.
            val cached = if (json.isNullOrEmpty()) null else Gson().fromJson(json, ApiNotifyResponse::class.java)
            NoticeResponse(cached ?: throw UseCaseException(-50, null))
        }
    }

    fun saveNotifyResponse(apiNotifyResponse: ApiNotifyResponse) {
        ADFreeBaseApplication.getPreferences().encode(KEY_RESPONSE, Gson().toJson(apiNotifyResponse))
    }

    /**
     * Synchronized so two concurrent calls cannot both read the old set and lose one number on
     * write.
     */
    @Synchronized
    fun saveNumber(number: String) {
        // A duplicate is kept once: with {"3"} stored, saving "3" writes {"3"} again, while saving
        // "5" writes {"3","5"}.
        val numbers = getNumbers()?.toMutableSet() ?: mutableSetOf()
        numbers.add(number)
        ADFreeBaseApplication.getPreferences().encode(KEY_NUMBERS, Gson().toJson(numbers))
    }

    /** Numbers of the read notices; null when none was ever read. */
    fun getNumbers(): Set<String?>? {
        val json = ADFreeBaseApplication.getPreferences().decodeString(KEY_NUMBERS, null) ?: return null
        return Gson().fromJson<Set<String?>>(json, object : TypeToken<Set<String?>>() {}.type)
    }

    companion object {
        private const val KEY_RESPONSE = "notify_data_cache"
        private const val KEY_NUMBERS = "notify_read_numbers"
        private val sInstance = NotifyLocalDataSource()

        @JvmStatic
        fun getInstance(): NotifyLocalDataSource = sInstance
    }
}
