/*
 * Sends view intents for store links, building this app's listing link from its package name. When
 * no handler exists, the failure is logged instead of thrown.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.resources.AppDiagnostics

object AppStoreHelper {
    /** Opens this app's store page. */
    fun rateApp(context: Context) {
        openStoreLink(context, "https://play.google.com/store/apps/details?id=" + context.packageName)
    }

    /** Opens the link with ACTION_VIEW; nothing happens when no app can open it. */
    fun openStoreLink(context: Context, url: String?) {
        if (url.isNullOrEmpty()) return
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppDiagnostics.log("no app opens $url", e)
        }
    }
}
