/*
 * Looks up a package with GET_SIGNATURES and returns the lower-case hex SHA-1 of its first
 * signature's bytes. The result is a 40-character string that can be compared as text.
 */
package app.resources

import android.content.pm.PackageManager
import com.valtavo.logic.core.application.ADFreeBaseApplication
import java.security.MessageDigest

/**
 * The package's signing signature as the hex SHA-1 of its first certificate; null when the
 * package or its signature cannot be read.
 */
object SignatureUtils {
    @Suppress("DEPRECATION")
    fun getSignature(pkg: String): String? {
        return try {
            val info = ADFreeBaseApplication.INSTANCE.packageManager
                .getPackageInfo(pkg, PackageManager.GET_SIGNATURES)
            val sig = info.signatures?.firstOrNull() ?: return null
            MessageDigest.getInstance("SHA-1").digest(sig.toByteArray()).joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            null
        }
    }
}
