/*
 * Reads the log once, when the page view is created, with a loading dialog shown during the read.
 * The text is then written into the showLog field. A failure routes to the local error method,
 * whose retry starts the whole read again, dialog included.
 */
package app.showlog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.ShowLogMsgBinding
import app.page.dialog.BaseVpnFragment
import app.page.dialog.bindDisposable
import app.ads.LoadingDialogHelper
import app.ads.ServiceLocator
import account.usecase.LogReadUseCase

/**
 * Shows the log text returned by LogReadUseCase.loadLog. A failed read goes to handleError,
 * which offers a retry that repeats the same load.
 */
class ShowLogFragment : BaseVpnFragment() {

    override fun getPageView(): View = _fragmentShowLogMsgBinding.rootContainer

    private lateinit var _fragmentShowLogMsgBinding: ShowLogMsgBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _fragmentShowLogMsgBinding = ShowLogMsgBinding.inflate(inflater, container, false)
        return _fragmentShowLogMsgBinding.root
    }

    override fun onPageViewCreated(view: View, savedInstanceState: Bundle?) {
        loadLogs()
    }

    private fun loadLogs() {
        ServiceLocator.getInstance().logReadUseCase.loadLog(LogReadUseCase.ReadRequest())
            .compose(LoadingDialogHelper.loadingTransformer())
            .subscribe({ result -> bindResult(result) }, { error -> handleError(error) })
            .bindDisposable(disposable)
    }

    /**
     * The fourth argument is null and the third is true.
     */
    private fun handleError(error: Throwable) {
        // Offers a retry that reloads the log
        handleError(error, true, null) { retryLoad() }
    }

    private fun bindResult(result: LogReadUseCase.ReadResult) {
        // setText replaces the text already shown, so a successful retry shows only the new log.
        _fragmentShowLogMsgBinding.showLog.setText(result.log)
    }

    private fun retryLoad() {
        loadLogs()
    }
}
