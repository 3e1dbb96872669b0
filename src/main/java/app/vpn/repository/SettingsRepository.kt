package app.vpn.repository

import app.vpn.repository.local.SettingsLocalDataSource
import app.api.account.SettingsRemoteDataSource
import o.d.c0.b.c
import o.d.c0.h.a

/**
 * <pre>
 *     desc   : 设置数据处理类
 * </pre>
 */
class SettingsRepository private constructor(settingsLocalDataSource: SettingsLocalDataSource,
                                             settingsRemoteDataSource: SettingsRemoteDataSource) {
    private val settingsRemoteDataSource: SettingsRemoteDataSource
    /**
     * Every call goes to the remote source, and nothing is cached locally.
     */
    fun loadSettingsFile(path: String, name: String): c<SettingsFile> {
        return c.e<SettingsFile>({ emitter ->
                settingsRemoteDataSource.downloadSettingsFile(path, name)
                        .B({
                            emitter.d(it)
                            emitter.b()
                        },{
                            emitter.a(it)
                            emitter.b()
                        })
         }).E(a.c())
    }

    /**
     * Remote only, like loadSettingsFile; errors are passed on unchanged.
     */
    fun loadAllSettings(): c<SettingsResponse> {
        return c.e<SettingsResponse>({ emitter ->
            settingsRemoteDataSource.loadAllSettings()
                    .B({
                        emitter.d(it)
                        emitter.b()
                    },{
                        emitter.a(it)
                        emitter.b()
                    })
        }).E(a.c())
    }

    /**
     * Later arguments are ignored once the instance exists, so the first call's sources stay in
     * use.
     */
    companion object Factory {
        private var instance: SettingsRepository? = null

        /**
         * 创建或获取设置数据处理单例。
         */
        fun create(settingsDataLocalSource: SettingsLocalDataSource,
                   settingsDataRemoteSource: SettingsRemoteDataSource): SettingsRepository {
            if (instance == null) {
                synchronized(SettingsRepository::class.java) {
                    // The second null check under the lock stops two concurrent first calls from
                    // building two instances.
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
