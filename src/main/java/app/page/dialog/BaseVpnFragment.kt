/*
 * Base fragment that holds back subclass view setup until application initialization has finished,
 * ties Rx subscriptions to the fragment lifecycle, and forwards errors, messages and API dialogs
 * to the host activity when it is a BaseSwipeBackActivity. Subclasses build their UI in
 * onPageViewCreated from PageHost, because onCreate and onViewCreated are final. The attached flag
 * is set between onAttach and onDetach and is read by isPageActive.
 */
package app.page.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.vpn.client.core.model.ApiDialogModels
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.pages.base.AutoDisposable
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import com.valtavo.logic.core.pages.base.DialogDismissLifecycleObserver
import app.country.StringUtils

abstract class BaseVpnFragment : Fragment(), PageHost {

    private var attached: Boolean = false
    /**
     * Bound to the lifecycle under the key toString() in onCreate and in handleIntent, and unbound
     * with the same key in onDestroy; subscriptions join it through bindDisposable.
     */
    protected val disposable = AutoDisposable()


    /**
     * Override to return false so onPageViewCreated runs at once, without waiting for application
     * init.
     */
    open fun requiresAdFreeCheck(): Boolean {
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attached = true
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposable.bindTo(toString(), lifecycle)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.unbindTo(toString(), lifecycle)
    }

    override fun onDetach() {
        super.onDetach()
        attached = false
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!requiresAdFreeCheck()) {
            onPageViewCreated(view, savedInstanceState)
        } else {
            // When init is already done the page is built synchronously; otherwise it is built
            // when the init observable emits.
            if (getAdFreeApplication().initDone) {
                onPageViewCreated(view, savedInstanceState)
            } else {
                // If the observable errors, the error is swallowed and onPageViewCreated is never
                // called for this view.
                val disposable = getAdFreeApplication().createInitObservable()
                    .subscribe(
                        {
                            onPageViewCreated(view, savedInstanceState)
                        },
                        {
                            //ignore
                        }
                    )
                disposable.bindDisposable(this.disposable)
            }
        }
    }

    fun getAdFreeApplication(): ADFreeBaseApplication {
        // Throws if the fragment has no activity, or if the application is not an
        // ADFreeBaseApplication.
        return requireActivity().application as ADFreeBaseApplication
    }

    /**
     * True only while the fragment is attached and the activity is not finishing, and, for a
     * BaseSwipeBackActivity host, only while that activity also reports its page active; throws if
     * there is no activity.
     */
    val isPageActive: Boolean get() {
        var active: Boolean
        active = if (requireActivity() is BaseSwipeBackActivity) {
            (requireActivity() as BaseSwipeBackActivity).isPageActive() && attached
        } else {
            attached
        }
        active = active && !requireActivity().isFinishing
        return active
    }



    fun handleError(
        error: Throwable,
        showMessage: Boolean = true,
        text: String? = null,
        action: ErrorAction? = null
    ): Boolean {
        // The inner returns leave handleError itself, so the result is the activity's answer, or
        // false when there is no activity or it is another type.
        return activity?.let {
            if (it is BaseSwipeBackActivity) {
                return it.handleError(error, showMessage, text, action)
            }
            return false
        } ?: false
    }


    open fun onHandleIntent(intent: Intent?) {
        //default empty implement
    }

    fun handleIntent(intent: Intent?) {
        // Binds the disposable again under the same key used in onCreate before the subclass
        // handles the intent.
        disposable.bindTo(toString(), lifecycle)
        onHandleIntent(intent)
    }




    fun showSnackBar(messageText: String?, durationMs: Int? = null, isWarning: Boolean = false) {
        // A message that StringUtils reports as empty is dropped; any other message needs a
        // BaseSwipeBackActivity host, or the cast throws.
        if (StringUtils.isEmpty(messageText)) {
            return
        }
        (requireActivity() as BaseSwipeBackActivity).handleMessage(messageText, durationMs, isWarning)
    }


    fun handleApiDialog(apiDialogInfo: ApiDialogModels.ApiDialogInfo) {
        // Does nothing when the fragment has no activity or the activity is not a
        // BaseSwipeBackActivity.
        activity?.apply {
            val dialogContainer = this
            if (dialogContainer is BaseSwipeBackActivity) {
                dialogContainer.handleApiDialog(apiDialogInfo)
            }
        }
    }


    fun bindDialog(dialog: Dialog?) {
        lifecycle.addObserver(DialogDismissLifecycleObserver(dialog))
    }
}
