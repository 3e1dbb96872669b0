/*
 * Wraps ActivityManager and Context calls to check, start and stop a service by its class.
 * startService chooses a foreground start on Android 8 and later when asked.
 */
package app.resources

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build

object ServiceUtils {

    /** Whether a service of this app with the given class is running. */
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE removes the result limit, and a service matches when its class name equals
        // serviceClass.name.
        return activityManager.getRunningServices(Int.MAX_VALUE)
            .any { it.service.className == serviceClass.name }
    }

    /** Starts the service; as a foreground service (Android 8+) when [foreground]. */
    fun startService(context: Context, serviceClass: Class<*>, foreground: Boolean) {
        val intent = Intent(context, serviceClass)
        if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started this way must call startForeground itself within the platform's
            // time limit, or the system stops the app.
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    fun stopService(context: Context, serviceClass: Class<*>) {
        context.stopService(Intent(context, serviceClass))
    }
}
