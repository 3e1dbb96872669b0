/*
 * Finds the current process's name by trying three routes in order: Application.getProcessName on
 * Android 9 and later, then ActivityManager's running-process list matched by pid, then
 * /proc/self/cmdline. isProcess compares a pid's name with an expected name and uses the full
 * chain only for its own pid.
 */
package app.resources

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.valtavo.logic.core.application.ADFreeBaseApplication
import java.io.File

object ProcessUtils {

    /** The name of this process. */
    fun getProcessName(): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()?.let { if (it.isNotEmpty()) return it }
        }
        return nameOf(Process.myPid()) ?: try {
            File("/proc/self/cmdline").readText().trim('\u0000', ' ', '\n').ifEmpty { null }
        } catch (e: Exception) {
            null
        }
    }

    /** True when the process with this pid has this name. */
    fun isProcess(pid: Int, name: String): Boolean {
        val processName = if (pid == Process.myPid()) getProcessName() else nameOf(pid)
        return processName == name
    }

    private fun nameOf(pid: Int): String? {
        // If reading the application singleton throws UninitializedPropertyAccessException, this
        // returns null instead of failing. getProcessName can then still fall through to /proc.
        val am = try {
            ADFreeBaseApplication.INSTANCE.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        } catch (e: UninitializedPropertyAccessException) {
            null
        } ?: return null
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }
}
