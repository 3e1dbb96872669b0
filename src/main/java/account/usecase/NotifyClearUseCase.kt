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

    fun clearNotify(requestValue: ClearRequest): Observable<ClearResult> {
        // A null logContent returns without emitting anything, so the stream never completes or
        // errors.
        return Observable.create(ObservableOnSubscribe<ClearResult> { emitter ->
            val logContent = requestValue.logContent ?: return@ObservableOnSubscribe
            // The number must be saved before the reload subscribes, or the unread count is taken
            // first.
            notifyRepository.saveNumber(logContent)
            ServiceLocator.Companion.getInstance().bannerManager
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

    class ClearResult(val count: Int?)
}
