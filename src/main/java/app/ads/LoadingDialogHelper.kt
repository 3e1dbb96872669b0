package app.ads

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import app.R
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.disposables.Disposable
import java.lang.ref.WeakReference

/**
 * Wraps a request so that a loading dialog is shown while it runs.
 */
internal object LoadingDialogHelper {

    /**
     * One dialogRef slot is made per call and shared by every source passed through the returned
     * transformer, so a later subscription overwrites the earlier dialog reference.
     */
    fun <T : Any> loadingTransformer(): ObservableTransformer<T, T> {
        val dialogRef = Ref.ObjectRef<WeakReference<Dialog>>()
        return ObservableTransformer { upstream ->
            attachLoadingDialog(dialogRef, upstream)
        }
    }

    private fun <T : Any> attachLoadingDialog(
        dialogRef: Ref.ObjectRef<WeakReference<Dialog>>,
        upstream: Observable<T>,
    ): ObservableSource<T> {
        // The dialog is shown on subscribe and dismissed on the first item, on completion (a
        // source that completes empty) and on error.
        return upstream.doOnSubscribe {
            showLoadingDialog(dialogRef,it)
        }.doOnNext{
            dismissLoadingDialog(dialogRef)
        }.doOnComplete {
            dismissLoadingDialog(dialogRef)
        }.doOnError {
            dismissLoadingDialogOnError(dialogRef,it)
        }
    }

    private fun showLoadingDialog(
        dialogRef: Ref.ObjectRef<WeakReference<Dialog>>,
        disposable: Disposable
    ) {
        val activity =
            ADFreeBaseApplication.getInstance().currentActivityRef.get()
        // Only a live BaseSwipeBackActivity hosts the dialog; otherwise nothing is shown and
        // dialogRef keeps its earlier value.
        if (activity is BaseSwipeBackActivity) {
            if (activity.isAlive()) {
                //创建加载进度对话框
                val dialog = Dialog(activity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_click_loading)
                // Not cancelable, so the user cannot dismiss it; only the dismiss calls below
                // close it.
                dialog.setCancelable(false)
                val window = dialog.window
                if (window != null) {
                    // A transparent background, and a dim amount of 0.1 only lightly darkens the
                    // screen.
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    window.setDimAmount(0.1f)
                }
                // Held weakly so the slot does not keep the dialog or its activity alive.
                dialogRef.element = (WeakReference<Dialog>(dialog))
                activity.addDialog(dialog)
                dialog.show()
            }
        }
    }

    private fun dismissLoadingDialog(dialogRef: Ref.ObjectRef<WeakReference<Dialog>>) {
        val loadingDialogRef = dialogRef.element
        if (loadingDialogRef != null) {
            val loadingDialog = loadingDialogRef.get()
            // The weak reference may already be cleared, and a dialog that is not showing is left
            // alone.
            if (loadingDialog != null && loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        }
    }

    private fun dismissLoadingDialogOnError(dialogRef: Ref.ObjectRef<WeakReference<Dialog>>, e: Throwable) {
        val loadingDialogRef = dialogRef.element
        if (loadingDialogRef != null) {
            val loadingDialog = loadingDialogRef.get()
            if (loadingDialog != null) {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
            }
        }
    }
}
