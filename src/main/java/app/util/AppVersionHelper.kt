/*
 * Reads this package's version name and code, returning "" and 0 when the lookup fails, and
 * compares dotted version strings numerically.
 */
package app.util

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object AppVersionHelper {
    fun versionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    fun versionCode(context: Context): Int = try {
        // The long version code is cut to Int, keeping its low 32 bits.
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()
    } catch (e: Exception) {
        0
    }

    /** True when dotted version a is higher than b ("1.10" > "1.9"; missing parts count 0). */
    fun isVersionHigher(a: String?, b: String?): Boolean {
        if (a.isNullOrEmpty()) return false
        // Each part keeps only its leading digits: "2.3b-rc1" becomes [2, 3, 0].
        val pa = a.split('.', '-', '_').map { part -> part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }
        val pb = (b ?: "").split('.', '-', '_').map { part -> part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrElse(i) { 0 }
            val y = pb.getOrElse(i) { 0 }
            // The first differing part decides: 1.2.3 against 1.2 compares 3 with 0, so the result
            // is true.
            if (x != y) return x > y
        }
        return false
    }
}
