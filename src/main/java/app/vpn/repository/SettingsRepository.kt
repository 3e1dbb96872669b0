/*
 * Uploads log files and loads all settings from the remote source, re-emitting each inner result
 * through an Observable subscribed on the IO scheduler. Instances come only from Factory.create,
 * since the constructor is private, and the first instance created is shared by every later
 * caller.
 */
package app.vpn.repository

import app.vpn.repository.local.SettingsLocalDataSource
import app.api.account.SettingsRemoteDataSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * <pre>
 *     desc   : 设置数据处理类
 * </pre>
 */
class SettingsRepository private constructor(settingsLocalDataSource: SettingsLocalDataSource,
                                             settingsRemoteDataSource: SettingsRemoteDataSource) {
    private val settingsRemoteDataSource: SettingsRemoteDataSource
    /**
     * Passes the remote upload result for path and name through unchanged: one SettingsFile then
     * completion, or the remote error.
     */
    fun uploadLogFile(path: String, name: String): Observable<SettingsFile> {
        // The inner Observable is subscribed only when the outer one is, and on an IO thread
        // because of subscribeOn.
        return Observable.create<SettingsFile>({ emitter ->
                settingsRemoteDataSource.uploadLogFile(path, name)
                        .subscribe({
                            emitter.onNext(it)
                            emitter.onComplete()
                        },{
                            emitter.onError(it)
                            emitter.onComplete()
                        })
         }).subscribeOn(Schedulers.io())
    }

    /**
     * Remote only, like uploadLogFile; errors are passed on unchanged.
     */
    fun loadAllSettings(): Observable<SettingsResponse> {
        return Observable.create<SettingsResponse>({ emitter ->
            settingsRemoteDataSource.loadAllSettings()
                    .subscribe({
                        emitter.onNext(it)
                        emitter.onComplete()
                    },{
                        emitter.onError(it)
                        emitter.onComplete()
                    })
        }).subscribeOn(Schedulers.io())
    }

    companion object Factory {
        @Volatile
        private var instance: SettingsRepository? = null

        /**
         * 创建或获取设置数据处理单例。
         */
        fun create(settingsDataLocalSource: SettingsLocalDataSource,
                   settingsDataRemoteSource: SettingsRemoteDataSource): SettingsRepository {
            // Same double-checked locking as the notify repository: after the first call both
            // arguments are ignored.
            if (instance == null) {
                synchronized(SettingsRepository::class.java) {
                    if (instance == null) {
                        instance = SettingsRepository(settingsDataLocalSource, settingsDataRemoteSource)
                    }
                }
            }
            return instance!!
        }
    }

    init {
        this.settingsRemoteDataSource = settingsRemoteDataSource
    }
}
