/*
 * Chooses between a dialog over a live activity and starting the notification page. openNotify
 * falls back to openNotifyPage, which adds NEW_TASK whenever the context is not an activity.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.core.logic.base.api.ApiNotifyResponse.NotifyItem
import com.norroro.thumb.up.R
import com.norroro.thumb.up.pages.notify.NotifyActivity
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity

/**
 * Opens notices: one notice as a dialog, or the notification page.
 */
object NotifyHelper {

    /**
     * Shows the notice's title and content in a dialog over the given activity. Without a live
     * activity the notification page is opened instead.
     */
    fun openNotify(context: Context, item: NotifyItem) {
        val activity = context as? Activity
        // A finishing activity is treated the same as no activity, so the page opens instead of a
        // dialog.
        if (activity == null || activity.isFinishing) {
            openNotifyPage(context)
            return
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(item.title)
            .setMessage(item.content)
            .setPositiveButton(activity.getString(R.string.dialog_btn_ok)) { d, _ -> d.dismiss() }
            .create()
        (activity as? BaseSwipeBackActivity)?.addDialog(dialog)
        dialog.show()
    }

    fun openNotifyPage(context: Context) {
        val intent = Intent(context, NotifyActivity::class.java)
        if (context !is Activity) {
            // Starting an activity from a context that is not an activity requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
