/*
 * Runs one API request once the agent object is delivered, as the success consumer of an agent
 * subscription. It starts a Firebase HTTP metric and then hands that metric, the request data and
 * the emitter to an ApiResultCallback, which later records the result and finishes the emitter.
 * When callAPI returns null, this task fails the emitter itself.
 */
package app.api.account

import app.R
import app.ads.DynamicConfigManager
import app.network.method.ApiMethodResolver
import app.resources.AppDiagnostics
import app.resources.AppLog
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.UseCaseException
import falconapi.IxbeVan
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.functions.Consumer
import java.util.Locale

/**
 * Both flags pass straight through to ApiResultCallback, which uses them for network-error
 * messages and for saving the account on a rid change.
 */
internal class ApiCallTask<T : Any>(
    private val uri: String,
    private val method: String,
    private val requestJson: String,
    private val requestBytes: ByteArray?,
    private val funcName: String,
    private val emitter: ObservableEmitter<T>,
    private val showDialogOnNetworkError: Boolean,
    private val updateAccountOnChange: Boolean
) : Consumer<IxbeVan> {
    /**
     * Runs once an IxbeVan is available. It starts a Firebase HTTP metric for this uri, tags it
     * with the user's country, then issues the call whose result arrives in ApiResultCallback.
     */
    override fun accept(t: IxbeVan) {
        val f = ADFreeBaseApplication.getInstance().getString(R.string.FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE)
        // The template is a format string into which uri is substituted to name the metric, and
        // ApiMethodResolver maps method to a Firebase HTTP method.
        val trace = Firebase.performance.newHttpMetric(String.format(f, this.uri), ApiMethodResolver.resolveMethod(this.method))
        trace.start()
        // The result may still be null despite the "-" default, so the attribute is set only when
        // a country string comes back.
        val country = DynamicConfigManager.getInstance().getCurrentCountry("-")
        if (country != null) {
            trace.putAttribute("UserCountry", country.uppercase(Locale.getDefault()))
        }
        val req = t.callAPI(this.requestJson, this.requestBytes, ApiResultCallback(trace, this.funcName, this.uri, this.method, this.emitter, this.showDialogOnNetworkError, this.updateAccountOnChange))
        // A null request means no call was started, so the emitter is failed here with
        // UseCaseException code -10 and completed.
        if (req == null) {
            val message = "IxbeVanTools call api:[failed][" + this.funcName + "][" + this.uri + "][" + this.method + "] req is null"
            AppLog.log("IxbeVanTools", message)
            AppDiagnostics.log(message)
            this.emitter.onError(UseCaseException(-10, null))
            this.emitter.onComplete()
        }
    }
}
