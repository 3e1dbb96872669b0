/*
 * Marks a notification as handled by saving its number through notifyRepository. It then reloads
 * notifications through the shared NotifyLoadUseCase without a remote refresh and emits the
 * resulting unread count. NotifyLoadUseCase treats items whose number is saved as read, so the
 * saved number lowers the count it reports. Work starts on io, and results arrive on the Android
 * main thread.
 */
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
        // A null number completes without emitting anything.
        return Observable.create(ObservableOnSubscribe<ClearResult> { emitter ->
            val number = requestValue.number ?: return@ObservableOnSubscribe emitter.onComplete()
            // The save comes first so the reload below can see the new number when it sets read
            // flags.
            notifyRepository.saveNumber(number)
            ServiceLocator.getInstance().notifyLoadUseCase
                .loadNotify(NotifyLoadUseCase.LoadRequest(false))
                .subscribe(
                    { result ->
                        emitter.onNext(ClearResult(result.unreadCount))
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

    class ClearRequest(val number: String?)

    class ClearResult(val unreadCount: Int?)
}
