/*
 * Runs the repository's log upload on an io thread and reports on the main thread. Its outcome
 * becomes either a bare success signal or the repository's error.
 */
package account.usecase

import app.vpn.repository.SettingsRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 将请求中的 path 和 name 交给 [SettingsRepository.uploadLogFile] 处理。
 */
class LogFileUploadUseCase(private val settingsDataRepository: SettingsRepository) {

    /**
     * Both fields are mutable. LogcatUploadUseCase passes the saved log path with the name
     * "shell_log".
     */
    class UploadRequest(var path: String, var name: String)

    /**
     * Has no fields; its arrival only means the repository emitted a value.
     */
    class UploadResult

    /**
     * Forwards path and name to uploadLogFile. Each value it yields becomes an empty
     * UploadResult, so callers get no data back from the repository.
     */
    fun execute(requestValue: UploadRequest): Observable<UploadResult> {
        return Observable.create<UploadResult> { emitter ->
            settingsDataRepository.uploadLogFile(requestValue.path, requestValue.name).subscribe(
                {
                    // Completing on the first repository value means at most one UploadResult is
                    // emitted; later values reach an emitter that has already completed and are
                    // dropped.
                    emitter.onNext(UploadResult())
                    emitter.onComplete()
                },
                { throwable ->
                    emitter.onError(throwable)
                    emitter.onComplete()
                }
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { }
    }
}
