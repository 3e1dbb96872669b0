/*
 * Holds two helpers. One serializes any value to JSON with a new Gson. The other subscribes for
 * side effects only and sends any error to the diagnostics log, so the error does not reach
 * RxJava's global error handler.
 */
package app.resources

import com.google.gson.Gson
import io.reactivex.rxjava3.core.Observable

object CommonUtils {
    fun toJson(value: Any?): String = Gson().toJson(value)

    /** Subscribes for the side effects only; an error is written to the diagnostics file. */
    fun subscribeSafely(observable: Observable<*>) {
        observable.subscribe({ }, { AppDiagnostics.log("subscribeSafely error", it) })
    }
}
