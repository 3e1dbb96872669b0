/*
 * Hands out the token as a single-value stream. The account store is checked when fetchToken is
 * called, not at subscription, and only an empty token there triggers an account request, whose
 * result is saved before its token is emitted.
 */
package app.ads.auth

import app.api.account.AccountApi
import app.ixbevan.IxbeVanManager
import app.vpn.repository.AccountRequestValue
import io.reactivex.rxjava3.core.Observable

/** The VPN token: the account token the API hands out with the account. */
class TokenManager private constructor() {

    /** The stored token; without one, the account is loaded from the server and its token kept. */
    fun fetchToken(): Observable<String> {
        val stored = IxbeVanManager.accountStore().getToken()
        if (!stored.isNullOrEmpty()) return Observable.just(stored)
        return AccountApi.getInstance().loadAccount(AccountRequestValue(true))
            .map { result ->
                IxbeVanManager.accountStore().saveAccount(result.account)
                // An account without a token yields an empty string rather than an error.
                result.account.token ?: ""
            }
    }

    companion object {
        private val sInstance = TokenManager()

        @JvmStatic
        fun getInstance(): TokenManager = sInstance
    }
}
