/*
 * Offers two independent emulator tests. One reads the operator name from TelephonyManager; the
 * other matches Build fingerprint, model, hardware and product against known emulator values.
 */
package app.resources

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

/** Signs that the app runs on an emulator or another virtual device. */
object VirtualDeviceChecker {
    /** The emulator's telephony reports the operator "Android". */
    fun isVirtualFromContext(context: Context): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // A missing telephony service gives a null name, and equals with null is false, so such a
        // device counts as not virtual here.
        return "Android".equals(tm?.networkOperatorName, ignoreCase = true)
    }

    /** Build properties of the usual emulator images. */
    @Suppress("UNUSED_PARAMETER")
    fun isVirtualCheck(context: Context): Boolean {
        // Any single match is enough. For example, HARDWARE "ranchu" alone returns true, whatever
        // the fingerprint says.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("unknown") ||
            Build.FINGERPRINT.contains("robolectric") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
            Build.PRODUCT.startsWith("sdk") || Build.PRODUCT == "robolectric"
    }
}
