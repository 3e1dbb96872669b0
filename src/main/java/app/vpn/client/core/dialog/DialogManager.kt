/*
 * Shows a DialogFragment on the activity the application currently holds as its foreground. It
 * skips the dialog when that screen cannot take a fragment transaction or already shows the tag.
 */
package app.vpn.client.core.dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.resources.AppLog
import com.valtavo.logic.core.application.ADFreeBaseApplication

object DialogManager {
    /**
     * Shows the dialog on the current screen, once per tag; channel names the source in the log.
     * Nothing is shown when no screen is in front.
     */
    fun show(dialog: DialogFragment, channel: Int, tag: String) {
        val activity = ADFreeBaseApplication.INSTANCE.currentActivityRef.get() as? FragmentActivity
        // After state is saved, DialogFragment.show would throw IllegalStateException, so that
        // case is skipped with a log line.
        if (activity == null || activity.isFinishing || activity.supportFragmentManager.isStateSaved) {
            AppLog.log("DialogManager", "$tag ($channel) not shown: no screen")
            return
        }
        if (activity.supportFragmentManager.findFragmentByTag(tag) == null) {
            dialog.show(activity.supportFragmentManager, tag)
        }
    }
}
