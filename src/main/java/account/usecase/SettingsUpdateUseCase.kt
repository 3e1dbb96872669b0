/*
 * Loads all settings through settingsRepository and emits only their update info as an
 * UpdateResult. Any repository error is forwarded unchanged. Loading is subscribed on io, and the
 * result is observed on the Android main thread.
 */
package account.usecase

import app.vpn.repository.SettingsRepository
import app.resources.UpdateInfoResponse
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers

class SettingsUpdateUseCase(
    private val settingsRepository: SettingsRepository
) {

    /**
     * Each subscription starts a fresh loadAllSettings call, because the inner load runs inside
     * Observable.create.
     */
    fun execute(requestValue: UpdateRequest): Observable<UpdateResult> {
        return Observable.create(ObservableOnSubscribe<UpdateResult> { emitter ->
            settingsRepository.loadAllSettings()
                .subscribe(
                    { response ->
                        emitter.onNext(UpdateResult(response.updateInfoResponse))
                        emitter.onComplete()
                    },
                    { e ->
                        emitter.onError(e)
                        emitter.onComplete()
                    }
                )
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> }
            .doOnNext { r -> }
            .doOnError { e -> }
    }

    class UpdateRequest(val force: Boolean = false)

    /**
     * settings holds the UpdateInfoResponse part of the loaded settings.
     */
    class UpdateResult(val settings: UpdateInfoResponse)
}
