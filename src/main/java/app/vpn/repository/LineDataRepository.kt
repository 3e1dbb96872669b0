/*
 * Loads line data from the cache or the server and hands results through one emitter created in
 * execute, which runs on the IO scheduler. Server data is saved only after
 * AccountRepository.updateLines accepts it. The fromRemote flag limits the handoff between sources
 * to local, remote, local at most, so one subscription always ends. cacheLine and create sit
 * outside this flow.
 */
package app.vpn.repository

import com.client.app.core.model.ApiLineResponse
import app.ixbevan.AccountRepository
import app.vpn.repository.local.LineLocalDataSource
import app.api.account.NodeRequestUseCase
import com.valtavo.logic.core.bean.exception.UseCaseException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.HttpURLConnection

/**
 * <pre>
 *     desc   : 专线数据处理类
 * </pre>
 */
class LineDataRepository private constructor(val lineLocalDataSource: LineLocalDataSource,
                                             val lineRemoteDataSource: NodeRequestUseCase) {

    /**
     * 加载专线数据
     */
    fun execute(requestValue: LoadLineRequestValue): Observable<LineDataResponse> {
        // Chooses the starting source from the request; each path below can hand over to the
        // other.
        return Observable.create<LineDataResponse>({ emitter ->
            // 判断是否加载远程数据
            if (requestValue.isRefreshFromRemote) {
                // A load that starts at the server can still end on cached data after a 304 or a
                // false from updateLines.
                loadLineFromRemote(requestValue, emitter)
            } else {
                loadLineFromLocal(requestValue, emitter)
            }
        }).subscribeOn(Schedulers.io())
    }

    /**
     * A local failure falls through to a remote load, so cached lines are not required. When the
     * remote side already handed over here (304 or updateLines false), the local error is passed
     * on instead, so an empty cache cannot bounce between the two sources.
     */
    private fun loadLineFromLocal(requestValue: LoadLineRequestValue, emitter: ObservableEmitter<LineDataResponse>,
                                  fromRemote: Boolean = false) {
        lineLocalDataSource.loadLine(requestValue)
                .subscribe({ lineDataResponse ->
                    emitter.onNext(lineDataResponse)
                    emitter.onComplete()
                }, { t ->
                    if (fromRemote) {
                        emitter.onError(t)
                        emitter.onComplete()
                    } else {
                        // The remote load receives the same emitter and finishes the stream
                        // itself.
                        loadLineFromRemote(requestValue, emitter)
                    }
                })
    }

    /**
     * Lines are saved locally only after updateLines reports true. A false result or a 304 error
     * reroutes to local data, and other errors are passed on.
     */
    private fun loadLineFromRemote(requestValue: LoadLineRequestValue, emitter: ObservableEmitter<LineDataResponse>) {
        // The server's lines go to AccountRepository first, and emission waits for its Boolean
        // answer.
        lineRemoteDataSource.execute(requestValue)
                .subscribe({ lineDataResponse ->
                    AccountRepository.getInstance().updateLines(lineDataResponse.apiLineResponse.lines, true)
                            .subscribe({
                                // Only this branch writes server lines to local storage, and what
                                // it emits is the server's response, not a reread of the cache.
                                if (it) {
                                    lineLocalDataSource.saveLine(lineDataResponse.apiLineResponse)
                                    emitter.onNext(lineDataResponse)
                                    emitter.onComplete()
                                } else {
                                    // For example, a server refresh where updateLines returns
                                    // false and the cache is empty ends with the cache's error
                                    // reaching the subscriber.
                                    loadLineFromLocal(requestValue, emitter, true)
                                }
                            }, {
                                // An updateLines failure is passed on as is; the data is neither
                                // saved nor replaced with cached lines.
                                emitter.onError(it)
                                emitter.onComplete()
                            })
                }, { t -> if(t is UseCaseException && t.code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        // 304：远程数据未变化，改用本地数据
                        loadLineFromLocal(requestValue, emitter, true)
                    }else{
                        // Any other failure, including a UseCaseException with another code, ends
                        // the stream without trying the cache.
                        emitter.onError(t)
                        emitter.onComplete()
                    }
                })
    }

    /**
     * Writes only to local storage and leaves AccountRepository untouched.
     */
    fun cacheLine(apiLineResponse: ApiLineResponse) {
        // Lets a caller store lines fetched elsewhere, which the next cache-first execute can then
        // return.
        lineLocalDataSource.saveLine(apiLineResponse)
    }

    companion object Factory {
        /**
         * Volatile, so the unlocked first check sees an instance published by another thread.
         */
        @Volatile
        private var instance: LineDataRepository? = null

        /**
         * 创建或获取专线数据处理单例。
         */
        fun create(lineDataLocalSource: LineLocalDataSource, lineDataRemoteSource: NodeRequestUseCase): LineDataRepository {
            // Only the first call's sources are kept; later arguments are ignored once the
            // instance exists.
            if (instance == null) {
                synchronized(LineDataRepository::class.java) {
                    // The second null check under the lock stops two concurrent first calls from
                    // building two instances.
                    if (instance == null) {
                        instance = LineDataRepository(lineDataLocalSource, lineDataRemoteSource)
                    }
                }
            }
            // Non-null here, because either the first check saw an instance or the locked block
            // set one.
            return instance!!
        }
    }
}
