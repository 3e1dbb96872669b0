package app.vpn.repository

import app.resources.model.ApiNotifyResponse
import app.vpn.repository.local.NotifyLocalDataSource
import app.api.account.NoticeRepository
import o.d.c0.b.c
import o.d.c0.h.a

/**
 * <pre>
 *     desc   : 互动通知数据处理类
 * </pre>
 */
class NotifyDataRepository(notifyDataRemoteDataSource: NoticeRepository,
                           notifyDataLocalDataSource: NotifyLocalDataSource) {
    /**
     * Both fields are set in the init block from the constructor arguments.
     */
    private var localDataSource: NotifyLocalDataSource
    private var remoteDataSource: NoticeRepository

    /**
     * 加载互动通知数据
     */
    fun getNotifyData(requestValue: GetNotifyDataRequestValue): c<NoticeResponse> {
        // Remote results are cached before being passed on, so a later local read sees them. Local
        // failures never fall back to remote.
        return c.e<NoticeResponse>({ emitter ->
                if (requestValue.isRefreshFromRemote){
                    remoteDataSource.loadNotify(requestValue)
                            .B({
                                cacheNotifyResponse(it.apiNotifyResponse)
                                emitter.d(it)
                                emitter.b()
                            },{
                                emitter.a(it)
                                emitter.b()
                            })

                } else {
                    localDataSource.loadNotify(requestValue)
                            .B({
                                emitter.d(it)
                                emitter.b()
                            },{
                                emitter.a(it)
                                emitter.b()
                            })
                }
        }).E(a.c())
    }

    fun saveNumber(number: String) {
        localDataSource.saveNumber(number)
    }

    /**
     * Both the set and its entries may be null.
     */
    val numbers: Set<String?>?
        get() = localDataSource.getNumbers()

    fun cacheNotifyResponse(apiNotifyResponse: ApiNotifyResponse) {
        localDataSource.saveNotifyResponse(apiNotifyResponse)
    }

    /**
     * Later arguments are ignored once the instance exists, so the first call's sources stay in
     * use.
     */
    companion object Factory {
        private var instance: NotifyDataRepository? = null

        /**
         * 创建或获取互动通知数据处理单例。
         */
        fun create(notifyDataRemoteDataSource: NoticeRepository,
                   notifyDataLocalDataSource: NotifyLocalDataSource): NotifyDataRepository {
            if (instance == null) {
                synchronized(NotifyDataRepository::class.java) {
                    // The second null check under the lock stops two concurrent first calls from
                    // building two instances.
                    if (instance == null) {
                        instance = NotifyDataRepository(notifyDataRemoteDataSource, notifyDataLocalDataSource)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Assigns the declared fields, which have no initializers of their own.
     */
    init {
        remoteDataSource = notifyDataRemoteDataSource
        localDataSource = notifyDataLocalDataSource
    }
}
