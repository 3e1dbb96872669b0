/*
 * Stores the account and the server's answer as two JSON strings in the app preferences, and
 * rebuilds an AccountResult from them on demand.
 */
package app.ads.repository.local

import app.bean.Account
import app.bean.ApiAccountResponse
import app.vpn.repository.AccountResult
import com.google.gson.Gson
import com.valtavo.logic.core.application.ADFreeBaseApplication

/** The last account the server handed out (and its full answer), kept in the app's store. */
class AccountLocalDataSource private constructor() {

    fun saveAccount(accountInfo: ApiAccountResponse?, account: Account) {
        ADFreeBaseApplication.getPreferences().encode(KEY_ACCOUNT, Gson().toJson(account))
        // A null answer leaves the earlier stored answer in place, so loadAccount can pair a new
        // account with an older answer.
        if (accountInfo != null) {
            ADFreeBaseApplication.getPreferences().encode(KEY_INFO, Gson().toJson(accountInfo))
        }
    }

    /** The cached account, null when none is cached. */
    fun loadAccount(): AccountResult? {
        val json = ADFreeBaseApplication.getPreferences().decodeString(KEY_ACCOUNT, null)
        if (json.isNullOrEmpty()) return null
        // Malformed JSON throws from Gson instead of giving null.
        val account = Gson().fromJson(json, Account::class.java) ?: return null
        // A missing answer leaves info null; the account alone is enough for a result.
        val info = ADFreeBaseApplication.getPreferences().decodeString(KEY_INFO, null)
            ?.let { Gson().fromJson(it, ApiAccountResponse::class.java) }
        return AccountResult(info, account, false)
    }

    companion object {
        private const val KEY_ACCOUNT = "account_cache"
        private const val KEY_INFO = "account_info_cache"
        private val sInstance = AccountLocalDataSource()

        @JvmStatic
        fun getInstance(): AccountLocalDataSource = sInstance
    }
}
