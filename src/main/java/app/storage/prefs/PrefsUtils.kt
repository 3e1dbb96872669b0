/*
 * Reads strings from the private SharedPreferences file app_prefs, returning def when the key is
 * absent.
 */
package app.storage.prefs

import android.content.Context

/**
 * Plain SharedPreferences (file "app_prefs"), readable before the MMKV store is open.
 */
object PrefsUtils {
    private const val NAME = "app_prefs"

    fun getString(context: Context, key: String, def: String?): String? =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, def)
}
