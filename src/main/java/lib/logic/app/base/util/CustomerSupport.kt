/*
 * Opens the platform mail composer addressed to the support address from the app config, and shows
 * that address in a toast when no mail app can take it.
 */
package lib.logic.app.base.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.resources.AppDiagnostics
import com.valtavo.logic.core.application.ADFreeBaseApplication

/**
 * Opens customer support: an e-mail to the build's support address.
 */
object CustomerSupport {
    fun open(activity: Activity) {
        val email = ADFreeBaseApplication.INSTANCE.appConfig.emailAddress
        // ACTION_SENDTO with a mailto: URI reaches only apps that handle that scheme.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no app handles the intent, startActivity throws; the address is then shown for
            // the long toast duration instead of the composer.
            AppDiagnostics.log("customer support: no mail app", e)
            Toast.makeText(activity, email, Toast.LENGTH_LONG).show()
        }
    }
}
