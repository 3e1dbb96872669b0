/*
 * Delivers notify data either from the remote NoticeRepository or from the local store, chosen by
 * the request's isRefreshFromRemote flag. A remote result has its apiNotifyResponse written to the
 * local store before it is emitted, so the local store holds the latest remote response. Each load
 * is wrapped in an Observable subscribed on the IO scheduler that emits one value and completes,
 * or errors. Numbers are saved and read straight through the local source, and one shared instance
 * comes from Factory.create.
 */
package app.vpn.repository

import com.core.logic.base.api.ApiNotifyResponse
import app.vpn.repository.local.NotifyLocalDataSource
import app.api.account.NoticeRepository
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * <pre>
 *     desc   : 互动通知数据处理类
 * </pre>
 */
class NotifyDataRepository(notifyDataRemoteDataSource: NoticeRepository,
                           notifyDataLocalDataSource: NotifyLocalDataSource) {
    private var localDataSource: NotifyLocalDataSource
    private var remoteDataSource: NoticeRepository

    /**
     * 加载互动通知数据
     */
    fun getNotifyData(requestValue: GetNotifyDataRequestValue): Observable<NoticeResponse> {
        // The inner source is subscribed inside create, so with subscribeOn(Schedulers.io()) that
        // subscription starts on an IO thread when the caller subscribes.
        return Observable.create<NoticeResponse>({ emitter ->
                if (requestValue.isRefreshFromRemote){
                    remoteDataSource.getNotifyData(requestValue)
                            .subscribe({
                                cacheNotifyResponse(it.apiNotifyResponse)
                                emitter.onNext(it)
                                emitter.onComplete()
                            },{
                                emitter.onError(it)
                                emitter.onComplete()
                            })

                } else {
                    localDataSource.loadNotify(requestValue)
                            .subscribe({
                                emitter.onNext(it)
                                emitter.onComplete()
                            },{
                                emitter.onError(it)
                                emitter.onComplete()
                            })
                }
        }).subscribeOn(Schedulers.io())
    }

    fun saveNumber(number: String) {
        localDataSource.saveNumber(number)
    }

    /**
     * Read from the local source on every access; nothing is held here.
     */
    val numbers: Set<String?>?
        get() = localDataSource.getNumbers()

    fun cacheNotifyResponse(apiNotifyResponse: ApiNotifyResponse) {
        localDataSource.saveNotifyResponse(apiNotifyResponse)
    }

    companion object Factory {
        @Volatile
        private var instance: NotifyDataRepository? = null

        /**
         * 创建或获取互动通知数据处理单例。
         */
        fun create(notifyDataRemoteDataSource: NoticeRepository,
                   notifyDataLocalDataSource: NotifyLocalDataSource): NotifyDataRepository {
            // Double-checked locking on the volatile instance; after the first call the arguments
            // are ignored and the existing repository is returned.
            if (instance == null) {
                synchronized(NotifyDataRepository::class.java) {
                    if (instance == null) {
                        instance = NotifyDataRepository(notifyDataRemoteDataSource, notifyDataLocalDataSource)
                    }
                }
            }
            return instance!!
        }
    }

    init {
        remoteDataSource = notifyDataRemoteDataSource
        localDataSource = notifyDataLocalDataSource
    }
}
