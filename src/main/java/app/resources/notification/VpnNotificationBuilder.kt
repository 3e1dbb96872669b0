/*
 * Builds a notification in three steps: make sure its channel exists on Android 8 and later,
 * create a PendingIntent that opens the app's launch activity, and assemble the notification with
 * NotificationCompat. The public build uses the service channel at low importance. Other
 * notification classes pass their own channel string resources and importance to the internal
 * overload, and any exception is logged and turned into null.
 */
package app.resources.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import app.resources.AppLog
import app.resources.DrawableRes
import app.resources.R
import com.valtavo.logic.core.application.ADFreeBaseApplication

/**
 * Builds the VPN service's notifications: each kind has its own channel, and a tap opens the app.
 */
class VpnNotificationBuilder(private val service: Service?) {

    /** The service's (foreground) notification; null when it cannot be built. */
    fun build(title: String, content: String): Notification? {
        return build(
            title, content, R.string.NOTIFICATION_VPN_SERVICE_CHANNEL_ID,
            R.string.NOTIFICATION_VPN_SERVICE_CHANNEL_NAME,
            R.string.NOTIFICATION_VPN_SERVICE_CHANNEL_DESCRIPTION,
            NotificationManager.IMPORTANCE_LOW
        )
    }

    internal fun build(
        title: String, content: String, channelId: Int, channelName: Int, channelDescription: Int,
        importance: Int
    ): Notification? {
        return try {
            // With no service, the application singleton serves as context, which lets the debug
            // and extend notifications build without one.
            val context: Context = service ?: ADFreeBaseApplication.getInstance()
            val channel = context.getString(channelId)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // A channel is created only once. Android keeps a channel's importance after
                // creation, so passing a new importance for an existing channel id has no effect.
                if (manager.getNotificationChannel(channel) == null) {
                    manager.createNotificationChannel(
                        NotificationChannel(channel, context.getString(channelName), importance).apply {
                            description = context.getString(channelDescription)
                        })
                }
            }
            // launchIntent is null when the package has no launcher activity, and then the
            // notification has no tap action.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            val contentIntent = launchIntent?.let {
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent that is updated in place. A mutability flag such as FLAG_IMMUTABLE
                // is required when targeting Android 12 and later.
                PendingIntent.getActivity(
                    context, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            // setOnlyAlertOnce stops repeated updates under the same id from sounding or vibrating
            // again.
            NotificationCompat.Builder(context, channel)
                .setSmallIcon(DrawableRes.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .build()
        } catch (e: Exception) {
            AppLog.e("VpnNotificationBuilder", "build notification failed", e)
            null
        }
    }
}
