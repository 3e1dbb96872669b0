package account.usecase

import app.vpn.repository.SettingsRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 将请求中的 path 和 name 交给 [SettingsRepository.loadSettingsFile] 处理。
 */
class SettingsUpdateUseCase2(private val settingsDataRepository: SettingsRepository) {

    /**
     * Both fields are mutable. LogcatUploadUseCase passes the saved log path with the name
     * "shell_log".
     */
    class UpdateRequest(var path: String, var name: String)

    class UpdateResult

    /**
     * Forwards path and name to loadSettingsFile. Each value it yields becomes an empty
     * UpdateResult, so callers get no data back from the repository.
     */
    fun execute(requestValue: UpdateRequest): Observable<UpdateResult> = buildUpdate(requestValue)

    fun buildUpdate(requestValue: UpdateRequest): Observable<UpdateResult> {
        return Observable.create<UpdateResult> { emitter ->
            settingsDataRepository.loadSettingsFile(requestValue.path, requestValue.name).subscribe(
                {
                    emitter.onNext(UpdateResult())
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
