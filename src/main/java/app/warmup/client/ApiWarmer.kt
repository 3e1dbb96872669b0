/*
 * Resolves the API host once through DNS, so the lookup is done before the first request; failures
 * are logged, never thrown.
 */
package app.warmup.client

import app.resources.AppDiagnostics
import com.valtavo.logic.core.application.ADFreeBaseApplication
import java.net.InetAddress
import java.net.URI

/**
 * Warms the API up before the first call: resolves the API host (blocking; run it off the main
 * thread).
 */
object ApiWarmer {
    fun warmUp() {
        try {
            // A URL without a host returns with no lookup; a malformed one throws and is logged
            // below.
            val host = URI(ADFreeBaseApplication.INSTANCE.getApiBaseUrl()).host ?: return
            InetAddress.getByName(host)
        } catch (e: Exception) {
            AppDiagnostics.log("api warm-up failed", e)
        }
    }
}
