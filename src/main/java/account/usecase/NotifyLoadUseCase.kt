/*
 * Loads notifications from notifyRepository, derives read state, unread count and a popup item,
 * and emits one LoadResult. Each item's isRead is overwritten from the repository's saved numbers,
 * so read state reflects that list rather than the response. The first item flagged isPopup
 * becomes selectedItem, and the response's dialogInfo is passed through unchanged. Loading is
 * subscribed on io, and results arrive on the Android main thread.
 */
package account.usecase

import app.vpn.repository.GetNotifyDataRequestValue
import app.vpn.repository.NotifyDataRepository
import app.vpn.client.core.model.ApiDialogModels
import com.core.logic.base.api.ApiNotifyResponse
import com.core.logic.base.api.ApiNotifyResponse.NotifyItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers

class NotifyLoadUseCase(
    private val notifyRepository: NotifyDataRepository
) {

    fun loadNotify(requestValue: LoadRequest): Observable<LoadResult> {
        return Observable.create(ObservableOnSubscribe<LoadResult> { emitter ->
            notifyRepository.getNotifyData(GetNotifyDataRequestValue(requestValue.refreshFromRemote))
                .subscribe(
                    { response ->
                        val rsp: ApiNotifyResponse = response.apiNotifyResponse
                        val savedNumbers = notifyRepository.numbers
                        // Items whose number has been saved count as read
                        val notifyItems = rsp.items
                        if (notifyItems != null) {
                            for (notifyItem in notifyItems) {
                                // A null saved list marks every item unread, and any isRead value
                                // from the response is replaced.
                                notifyItem.isRead = savedNumbers != null && savedNumbers.contains(notifyItem.number)
                            }
                        }
                        // Stays 0 when the response has no items. Example: three items where only
                        // the second one's number is saved give isRead false, true, false and
                        // unreadCount 2.
                        var unreadCount: Int = 0
                        val unreadItems = rsp.items
                        if (unreadItems != null) {
                            unreadCount = unreadItems.filter { notifyItem ->
                                !notifyItem.isRead
                            }.size
                        }
                        // Null when there are no items or none is flagged as a popup.
                        val item = rsp.items
                            ?.stream()?.filter { obj -> obj.isPopup }
                            ?.findFirst()?.orElse(null)
                        emitter.onNext(
                            LoadResult(
                                item, unreadCount, rsp.items,
                                rsp.dialogInfo
                            )
                        )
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

    class LoadRequest(val refreshFromRemote: Boolean)

    /**
     * items is the same list whose isRead flags were set during loading.
     */
    class LoadResult(
        val selectedItem: NotifyItem?, val unreadCount: Int,
        val items: List<NotifyItem>?, val dialogInfo: ApiDialogModels.ApiDialogInfo?
    )
}
