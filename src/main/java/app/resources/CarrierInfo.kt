/*
 * Reads the current network operator code from the telephony service, reached through the
 * application singleton.
 */
package app.resources

import android.content.Context
import android.telephony.TelephonyManager
import com.valtavo.logic.core.application.ADFreeBaseApplication

object CarrierInfo {
    /** MCC+MNC of the network operator, null when there is none (no SIM, no telephony). */
    fun getMccMnc(): String? {
        // The as? cast yields null rather than throwing when the service is absent or of another
        // type.
        val tm = ADFreeBaseApplication.INSTANCE.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // takeIf turns an empty operator string into null, so callers need to test only for null.
        return tm?.networkOperator?.takeIf { it.isNotEmpty() }
    }
}
