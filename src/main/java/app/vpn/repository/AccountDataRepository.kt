/*
 * Singleton account repository. For login and remote loads, doOnNext saves each emitted account to
 * the IxbeVanManager account store and then to the local cache before the value reaches the
 * subscriber. An error skips both saves. uploadLog goes to the API untouched.
 */
package app.vpn.repository

import app.ads.repository.local.AccountLocalDataSource
import app.api.account.AccountApi
import app.ixbevan.IxbeVanManager
import io.reactivex.rxjava3.core.Observable

/**
 * Account data: the API (login, account load, log upload) and the local account cache. Every
 * account the server hands out is cached and given to the agent, whose "general" calls carry it.
 */
class AccountDataRepository private constructor(
    private val localDataSource: AccountLocalDataSource,
    private val remoteDataSource: AccountApi
) {

    fun login(deviceId: String, tablet: Int, deviceName: String): Observable<LoginResponseValue> {
        // The API call takes its arguments as deviceName, tablet, deviceId, which is the reverse
        // order of this method's first and third parameters.
        return remoteDataSource.login(deviceName, tablet, deviceId)
            .doOnNext { value ->
                IxbeVanManager.accountStore().saveAccount(value.account)
                localDataSource.saveAccount(value.apiAccountResponse, value.account)
            }
    }

    /** The cached account unless the request asks for the server or nothing is cached. */
    fun loadAccount(requestValue: AccountRequestValue): Observable<AccountResult> {
        if (!requestValue.isRefreshFromRemote) {
            val cached = localDataSource.loadAccount()
            // A cached result returns at once, with no API call and no second save.
            if (cached != null) return Observable.just(cached)
        }
        return remoteDataSource.loadAccount(requestValue)
            .doOnNext { result ->
                IxbeVanManager.accountStore().saveAccount(result.account)
                // The same two saves as login, using the result's accountInfo, which may be null.
                localDataSource.saveAccount(result.accountInfo, result.account)
            }
    }

    fun uploadLog(path: String): Observable<UploadLogResult> = remoteDataSource.uploadLogByPath(path)

    companion object {
        // Not volatile; create is @Synchronized, which guards both the read and the write.
        private var instance: AccountDataRepository? = null

        /** Only the first call's sources are kept. */
        @JvmStatic
        @Synchronized
        fun create(localDataSource: AccountLocalDataSource, remoteDataSource: AccountApi): AccountDataRepository {
            return instance ?: AccountDataRepository(localDataSource, remoteDataSource).also { instance = it }
        }
    }
}
