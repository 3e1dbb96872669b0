/*
 * Manages the service's notification under one resource id. showForeground posts it and puts the
 * service in the foreground, update reposts it under the same id to change its text, and remove
 * ends the foreground state and cancels it.
 */
package app.resources.notification

import android.app.Service
import androidx.core.app.NotificationManagerCompat
import app.resources.IntegerRes

/**
 * The VPN service's own notification: it keeps the service in the foreground and shows the
 * session's state.
 */
class VpnNotification(private val service: Service) {

    private fun notificationId(): Int =
        service.resources.getInteger(IntegerRes.NOTIFICATION_VPN_SERVICE_NOTIFICATION_ID)

    fun showForeground(title: String, content: String) {
        val notification = VpnNotificationBuilder(service).build(title, content) ?: return
        service.startForeground(notificationId(), notification)
    }

    fun update(title: String, content: String) {
        val notification = VpnNotificationBuilder(service).build(title, content) ?: return
        NotificationManagerCompat.from(service).notify(notificationId(), notification)
    }

    @Suppress("DEPRECATION")
    fun remove() {
        // stopForeground(true) also removes the notification; the cancel after it covers a
        // notification posted by update while the service was not in the foreground.
        service.stopForeground(true)
        NotificationManagerCompat.from(service).cancel(notificationId())
    }
}
