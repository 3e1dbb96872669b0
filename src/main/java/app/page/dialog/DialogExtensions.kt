/*
 * Helpers that tie an Rx Disposable or a Dialog to a page lifecycle. The dialog helper tries its
 * targets in a fixed order and logs when none of them matches.
 */
package app.page.dialog

import android.app.Dialog
import android.content.Context
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AppCompatActivity
import app.resources.AppLog
import com.valtavo.logic.core.pages.base.AutoDisposable
import com.valtavo.logic.core.pages.base.DialogDismissLifecycleObserver
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Returns the receiver so the call can be chained after subscribe; a null holder leaves the
 * disposable unregistered.
 */
fun Disposable.bindDisposable(autoDisposable: AutoDisposable?): Disposable {
    autoDisposable?.addDisposable(this)
    return this
}

internal fun Context.bindDialogToPage(dialog: Dialog?) {
    val page: Any = this
    if (page is BaseVpnFragment) {
        page.lifecycle.addObserver(DialogDismissLifecycleObserver(dialog))
    } else if (page is AppCompatActivity) {
        page.lifecycle.addObserver(DialogDismissLifecycleObserver(dialog))
    } else if (page is ContextThemeWrapper && page.baseContext is AppCompatActivity) {
        (page.baseContext as AppCompatActivity).lifecycle.addObserver(DialogDismissLifecycleObserver(dialog))
    } else {
       // Reached when the context is neither an activity nor a theme wrapper directly around one;
       // no observer is added.
       AppLog.log("bindDialogToPage","Context.bindDialogToPage bind failed")
    }
}
