/*
 * Reads a node link's host with Android's Uri parser, dropping the scheme, port and path.
 */
package app.net

import android.content.Context
import android.net.Uri

object LinkUtils {
    /** The host of a node link (such as "wss://host:443/path"); null when it has none. */
    fun getAddress(context: Context, link: String): String? {
        return Uri.parse(link).host
    }
}
