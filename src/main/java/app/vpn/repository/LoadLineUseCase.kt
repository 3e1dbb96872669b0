package app.vpn.repository

import app.resources.model.ApiLineResponse
import app.ixbevan.AccountRepository
import app.vpn.repository.local.LineLocalDataSource
import app.api.account.NodeRequestUseCase
import com.valtavo.logic.core.bean.exception.UseCaseException
import o.d.c0.b.c
import o.d.c0.b.d
import o.d.c0.h.a

/**
 * <pre>
 *     desc   : 专线数据处理类
 * </pre>
 */
class LoadLineUseCase private constructor(val lineLocalDataSource: LineLocalDataSource,
                                          val lineRemoteDataSource: NodeRequestUseCase) {

    /**
     * 加载专线数据
     */
    fun execute(requestValue: LoadLineRequestValue): c<LineDataResponse> {
        // Chooses the starting source from the request; each path below can hand over to the
        // other.
        return c.e<LineDataResponse>({ emitter ->
            // 判断是否加载远程数据
            if (requestValue.isRefreshFromRemote) {
                loadLineFromRemote(requestValue, emitter)
            } else {
                loadLineFromLocal(requestValue, emitter)
            }
        }).E(a.c())
    }

    /**
     * Any local failure falls through to a remote load, so cached lines are never required.
     */
    private fun loadLineFromLocal(requestValue: LoadLineRequestValue, emitter: d<LineDataResponse>) {
        lineLocalDataSource.loadLine(requestValue)
                .B({ lineDataResponse ->
                    emitter.d(lineDataResponse)
                    emitter.b()
                }, { loadLineFromRemote(requestValue, emitter) })
    }

    /**
     * Lines are saved locally only after updateLines reports true. A false result or a 304 error
     * reroutes to local data, and other errors are passed on.
     */
    private fun loadLineFromRemote(requestValue: LoadLineRequestValue, emitter: d<LineDataResponse>) {
        lineRemoteDataSource.loadLine(requestValue)
                .B({ lineDataResponse ->
                    AccountRepository.getInstance().updateLines(lineDataResponse.apiLineResponse.lines, true)
                            .B({
                                if (it) {
                                    lineLocalDataSource.saveLine(lineDataResponse.apiLineResponse)
                                    emitter.d(lineDataResponse)
                                    emitter.b()
                                } else {
                                    loadLineFromLocal(requestValue, emitter)
                                }
                            }, {
                                emitter.a(it)
                                emitter.b()
                            })
                }, { t -> if(t is UseCaseException && t.code == 304) {
                        // 304：远程数据未变化，改用本地数据
                        loadLineFromLocal(requestValue, emitter)
                    }else{
                        emitter.a(t)
                        emitter.b()
                    }
                })
    }

    /**
     * Writes only to local storage and leaves AccountRepository untouched.
     */
    fun cacheLine(apiLineResponse: ApiLineResponse) {
        lineLocalDataSource.saveLine(apiLineResponse)
    }

    companion object Factory {
        private var instance: LoadLineUseCase? = null

        /**
         * 创建或获取专线数据处理单例。
         */
        fun create(lineDataLocalSource: LineLocalDataSource, lineDataRemoteSource: NodeRequestUseCase): LoadLineUseCase {
            // Only the first call's sources are kept; later arguments are ignored once the
            // instance exists.
            if (instance == null) {
                synchronized(LoadLineUseCase::class.java) {
                    // The second null check under the lock stops two concurrent first calls from
                    // building two instances.
                    if (instance == null) {
                        instance = LoadLineUseCase(lineDataLocalSource, lineDataRemoteSource)
                    }
                }
            }
            return instance!!
        }
    }
}
