/*
 * Turns area codes into names from string resources, and checks text for emptiness.
 */
package app.country

import android.content.Context

object StringUtils {
    /**
     * The area's name from the string named by its two-letter code; the upper-cased code when
     * there is no such string.
     */
    fun lineAreaName(context: Context, code: String?): String {
        if (code.isNullOrEmpty()) return ""
        // "US" looks up the string named "us"; when there is none, getIdentifier gives 0 and "US"
        // comes back.
        val id = context.resources.getIdentifier(code.lowercase(), "string", context.packageName)
        return if (id != 0) context.getString(id) else code.uppercase()
    }

    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()
}
