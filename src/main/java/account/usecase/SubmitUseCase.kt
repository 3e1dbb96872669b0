/*
 * Collects device logs and uploads them once through the account repository, turning the server
 * answer into a SubmitResult. A stored submitted flag in AppDiagnostics guards the upload: when
 * the flag is already set, execute fails at once with the localized log-failed text and uploads
 * nothing. Otherwise logs are collected, then read back, uploaded, and the flag is updated from
 * the outcome. The work runs on the IO scheduler and results arrive on the main thread. Upload
 * errors pass through wrapError, which only fills in a missing message.
 */
package account.usecase

import android.text.TextUtils
import app.vpn.client.core.R
import app.vpn.repository.AccountDataRepository
import app.vpn.client.core.model.ApiDialogModels
import app.resources.AppDiagnostics
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.UseCaseException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 日志提交用例。
 * 收集设备日志，通过 [AccountDataRepository.uploadLog] 上传，
 * 并将返回结果转换为 [SubmitResult]。
 */
class SubmitUseCase(private var accountDataRepository: AccountDataRepository) {

    /**
     * When flag is true, a successful upload does not set the submitted flag, so later calls may
     * upload again.
     */
    class SubmitRequest(val flag: Boolean = false)

    /** logLevel is the server's message, which carries the account's log level; notice its dialog. */
    class SubmitResult(val logLevel: String?, val notice: ApiDialogModels.ApiDialogInfo?)

    fun execute(requestValue: SubmitRequest): Observable<SubmitResult> {
        return Observable.create<SubmitResult> { emitter ->
            if (AppDiagnostics.isLogSubmitted()) {
                emitter.onError(
                    Throwable(
                        ADFreeBaseApplication.getInstance()
                            .resources
                            .getString(R.string.toast_log_failed)
                    )
                )
                emitter.onComplete()
            } else {
                // collectLogs must run before getCollectedLogs so the upload sends freshly
                // gathered logs.
                AppDiagnostics.collectLogs()
                accountDataRepository.uploadLog(
                    AppDiagnostics.getCollectedLogs()
                ).doOnNext {
                    if (!requestValue.flag) {
                        AppDiagnostics.setLogSubmitted(true)
                    }
                }.doOnError {
                    // A failed upload clears the flag so a later call is allowed to try again.
                    AppDiagnostics.setLogSubmitted(false)
                }.subscribe(
                    { uploadResult ->
                        emitter.onNext(
                            SubmitResult(uploadResult.message, uploadResult.dialogInfo)
                        )
                        emitter.onComplete()
                    },
                    { error ->
                        emitter.onError(wrapError(error))
                        emitter.onComplete()
                    }
                )
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { }
    }

    /**
     * Only a UseCaseException with an empty message is rebuilt. It keeps the same code but gets
     * the localized log-failed text, so UseCaseException(5, "") becomes code 5 with that text. Any
     * other throwable is returned as it came.
     */
    fun wrapError(error: Throwable): Throwable {
        if (error is UseCaseException && TextUtils.isEmpty(error.message)) {
            return UseCaseException(
                error.code,
                if (TextUtils.isEmpty(error.message)) ADFreeBaseApplication.getInstance()
                    .resources
                    .getString(R.string.toast_log_failed) else error.message
            )
        }
        return error
    }
}
