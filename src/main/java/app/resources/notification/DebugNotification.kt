/*
 * Posts or cancels one minimal-importance status notification through the shared builder, under an
 * id read from an integer resource. show does nothing in a release configuration and gives up
 * silently when the builder returns null.
 */
package app.resources.notification

import android.app.NotificationManager
import androidx.core.app.NotificationManagerCompat
import app.resources.IntegerRes
import app.resources.R
import com.valtavo.logic.core.application.ADFreeBaseApplication

/**
 * The service's running figures (time left, boost, ads showing) for debug builds; release builds
 * show nothing.
 */
class DebugNotification {

    /**
     * The id is read from resources on each call, so show and cancel always address the same
     * notification.
     */
    private fun notificationId(): Int = ADFreeBaseApplication.getInstance().resources
        .getInteger(IntegerRes.NOTIFICATION_VPN_SERVICE_STATUS_NOTIFICATION_ID)

    fun show(title: String, content: String) {
        if (ADFreeBaseApplication.getInstance().appConfig.isRelease) return
        val notification = VpnNotificationBuilder(null).build(
            title, content, R.string.NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_ID,
            R.string.NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_NAME,
            R.string.NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_DESCRIPTION,
            NotificationManager.IMPORTANCE_MIN
        ) ?: return
        NotificationManagerCompat.from(ADFreeBaseApplication.getInstance()).notify(notificationId(), notification)
    }

    /**
     * cancel is not gated on the release flag and runs in every build.
     */
    fun cancel() {
        NotificationManagerCompat.from(ADFreeBaseApplication.getInstance()).cancel(notificationId())
    }
}
