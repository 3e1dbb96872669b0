/*
 * Three RxJava consumers, each writing one line for a request phase to logcat under IxbeVanTools
 * and to the diagnostics file. They fit doOnSubscribe, doOnNext and doOnError, which is how
 * SettingsRemoteDataSource uses them.
 */
package app.ixbevan

import app.resources.AppDiagnostics
import app.resources.AppLog
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/** Logs the start of an API request named func. */
class ApiRequestStartLogger<T>(private val func: String) : Consumer<Disposable> {
    override fun accept(t: Disposable) {
        val msg = "API request [$func] start"
        AppLog.d("IxbeVanTools", msg)
        AppDiagnostics.record(msg)
    }
}

/** Logs the answer of an API request named func. */
class ApiRequestSuccessLogger<T : Any>(private val func: String) : Consumer<T> {
    /**
     * Logs only the request name, not the answer itself.
     */
    override fun accept(t: T) {
        val msg = "API request [$func] success"
        AppLog.d("IxbeVanTools", msg)
        AppDiagnostics.record(msg)
    }
}

/** Logs the failure of an API request named func. */
class ApiRequestFailureLogger<T>(private val func: String) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        val msg = "API request [$func] failed: $t"
        AppLog.d("IxbeVanTools", msg)
        // The throwable goes along, so its stack trace lands in the diagnostics file.
        AppDiagnostics.record(msg, t)
    }
}
