package account.usecase

import app.ads.ServiceLocator
import app.vpn.repository.NotifyDataRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers

class NotifyClearUseCase(
    private val notifyRepository: NotifyDataRepository
) {

    fun execute(requestValue: ClearRequest): Observable<ClearResult> = clearNotify(requestValue)

    fun clearNotify(requestValue: ClearRequest): Observable<ClearResult> {
        // A null logContent completes without emitting anything.
        return Observable.create(ObservableOnSubscribe<ClearResult> { emitter ->
            val logContent = requestValue.logContent ?: return@ObservableOnSubscribe emitter.onComplete()
            // The number must be saved before the reload subscribes, or the unread count is taken
            // first.
            notifyRepository.saveNumber(logContent)
            ServiceLocator.getInstance().notifyLoadUseCase
                .loadNotify(NotifyLoadUseCase.LoadRequest(false))
                .subscribe(
                    { result ->
                        emitter.onNext(ClearResult(result.unreadCount))
                        emitter.onComplete()
                    },
                    { ee ->
                        emitter.onError(ee)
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

    class ClearRequest(val logContent: String?)

    class ClearResult(val count: Int?) {
        val unreadCount: Int? get() = count
    }
}
