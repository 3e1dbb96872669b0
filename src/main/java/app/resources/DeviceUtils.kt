/*
 * Reads device facts from Build, the default Locale and system settings, and turns null Build
 * fields into empty strings. The device id prefers ANDROID_ID and otherwise falls back to a random
 * id stored in the app_prefs preferences. The device name falls back to the model.
 */
package app.resources

import android.os.Build
import android.provider.Settings
import com.valtavo.logic.core.application.ADFreeBaseApplication
import java.util.Locale
import java.util.UUID

object DeviceUtils {
    fun getBrand(): String = Build.BRAND ?: ""

    /** The device model. */
    fun getType(): String = Build.MODEL ?: ""

    fun getManufacturer(): String = Build.MANUFACTURER ?: ""

    /**
     * Returns an empty string when the default locale has no region.
     */
    fun getCountry(): String = Locale.getDefault().country

    fun getLocale(): Locale = Locale.getDefault()

    /**
     * ANDROID_ID; where the system gives none, an id made once and kept in the app's plain
     * preferences.
     */
    fun getDeviceId(): String {
        val app = ADFreeBaseApplication.INSTANCE
        val androidId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        val prefs = app.getSharedPreferences("app_prefs", android.content.Context.MODE_PRIVATE)
        // The fallback id is the first 16 hex characters of a random UUID with its dashes removed.
        // It is saved with apply, so later calls read the same stored id instead of making a new
        // one.
        return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().replace("-", "").substring(0, 16)
            .also { prefs.edit().putString("device_id", it).apply() }
    }

    /** The name the user gave the device, else the model. */
    fun getDeviceName(): String {
        val name = Settings.Global.getString(ADFreeBaseApplication.INSTANCE.contentResolver, "device_name")
        return if (name.isNullOrEmpty()) getType() else name
    }
}
