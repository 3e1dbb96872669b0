/*
 * Posts or cancels a high-importance notification on its own channel, using the same builder as
 * the service notification and an id from an integer resource. Unlike the debug notification, it
 * is shown in every build.
 */
package app.resources.notification

import android.app.NotificationManager
import androidx.core.app.NotificationManagerCompat
import app.resources.IntegerRes
import app.resources.R
import com.valtavo.logic.core.application.ADFreeBaseApplication

/**
 * "Time almost over": tells the user the session is about to end and can be extended.
 */
class ExtendNotification {

    private fun notificationId(): Int = ADFreeBaseApplication.getInstance().resources
        .getInteger(IntegerRes.NOTIFICATION_VPN_SERVICE_EXTEND_NOTIFICATION_ID)

    fun show(title: String, content: String) {
        // If building fails, the builder has already logged the error and returns null, so nothing
        // is posted.
        val notification = VpnNotificationBuilder(null).build(
            title, content, R.string.NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_ID,
            R.string.NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_NAME,
            R.string.NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_DESCRIPTION,
            NotificationManager.IMPORTANCE_HIGH
        ) ?: return
        NotificationManagerCompat.from(ADFreeBaseApplication.getInstance()).notify(notificationId(), notification)
    }

    fun cancel() {
        NotificationManagerCompat.from(ADFreeBaseApplication.getInstance()).cancel(notificationId())
    }
}
