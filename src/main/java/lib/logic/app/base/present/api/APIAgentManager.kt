/*
 * Wraps the one configured API base URL in a lazy RxJava check that reports whether an address is
 * available.
 */
package lib.logic.app.base.present.api

import app.resources.AppDiagnostics
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable

/**
 * The API's addresses. There is one, the api_base_url setting: a refresh re-reads it and emits
 * true when it is set, on the subscriber's thread.
 */
class APIAgentManager private constructor() {

    fun getIpListObservable(): Observable<Boolean> {
        // fromCallable defers the read to each subscription, so every subscriber sees the
        // setting's current value, and a throw inside the callable reaches onError.
        return Observable.fromCallable {
            val url = ADFreeBaseApplication.INSTANCE.getApiBaseUrl()
            AppDiagnostics.log("API address list refreshed: $url")
            url.isNotEmpty()
        }
    }

    companion object {
        /**
         * Built eagerly and shared process-wide.
         */
        private val instance = APIAgentManager()

        @JvmStatic
        fun getInstance(): APIAgentManager = instance
    }
}
