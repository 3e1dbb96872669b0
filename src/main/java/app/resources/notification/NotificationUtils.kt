/*
 * Asks NotificationManagerCompat whether the app may post notifications, using the application
 * singleton as context.
 */
package app.resources.notification

import androidx.core.app.NotificationManagerCompat
import com.valtavo.logic.core.application.ADFreeBaseApplication

object NotificationUtils {
    /** Whether the user lets the app post notifications. */
    fun isNotificationEnabled(): Boolean =
        NotificationManagerCompat.from(ADFreeBaseApplication.getInstance()).areNotificationsEnabled()
}
