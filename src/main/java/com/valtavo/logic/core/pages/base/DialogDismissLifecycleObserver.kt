/*
 * Dismisses a dialog when an observed lifecycle reaches ON_DESTROY; it acts only after being added
 * to that lifecycle.
 */
package com.valtavo.logic.core.pages.base

import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Dismisses the dialog when the page it was bound to is destroyed.
 */
class DialogDismissLifecycleObserver(private val dialog: Dialog?) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // A null dialog, or one already closed, is left alone.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
