/*
 * Builds the MMKV encryption key as the first 16 hex characters of the SHA-256 digest of the
 * package name, a colon and DeviceUtils' device id. The key therefore stays the same only as long
 * as that device id does.
 */
package app.resources

import com.valtavo.logic.core.application.ADFreeBaseApplication
import java.security.MessageDigest

/**
 * The MMKV crypt key: 16 hex characters derived from the package name and the device id.
 */
object KeyUtils {
    fun getMmkvCryptKey(): String {
        val seed = ADFreeBaseApplication.INSTANCE.packageName + ":" + DeviceUtils.getDeviceId()
        val digest = MessageDigest.getInstance("SHA-256").digest(seed.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }.substring(0, 16)
    }
}
