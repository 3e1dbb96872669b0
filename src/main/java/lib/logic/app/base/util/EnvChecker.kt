/*
 * Two static checks on the device: whether the app's data directory lies in a non-primary user
 * space, and whether the build properties match common emulator values.
 */
package lib.logic.app.base.util

import android.content.Context
import android.os.Build

/**
 * Environment checks reported to analytics.
 */
object EnvChecker {
    /** Runs in a cloned ("dual") app space: the data dir is not under user 0. */
    fun isDualApp(context: Context): Boolean {
        val path = context.filesDir.absolutePath
        // Example: /data/user/10/pkg/files captures 10, so the result is true; /data/user/0/...
        // gives false; a /data/data/... path does not match and is false unless it contains /999/.
        val userPath = Regex("/data/user/(\\d+)/").find(path)
        return path.contains("/999/") || (userPath != null && userPath.groupValues[1] != "0")
    }

    /**
     * Reads only the static Build fields and never the context, so the answer is fixed for the
     * whole process.
     */
    fun isEmulator(context: Context): Boolean {
        return Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.contains("robolectric", ignoreCase = true) ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for") ||
                Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
                Build.PRODUCT.startsWith("sdk") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
    }
}
