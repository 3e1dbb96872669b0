/*
 * Creates the API agent lazily and keeps its account in step with the one stored in preferences.
 * Creating the agent applies the stored account, and every store write applies it again to an
 * existing agent. The agent therefore ends up with the stored values whichever happens first. The
 * account is read from preferences on each call, not cached.
 */
package app.ixbevan

import app.bean.Account
import app.resources.AppLog
import com.valtavo.logic.core.application.ADFreeBaseApplication
import falconapi.IxbeVan
import io.reactivex.rxjava3.core.Observable

/**
 * Holds the API agent (falconapi.IxbeVan) and the account it identifies with on "general" calls.
 * The account lives in the app's store, so both processes see the same one.
 */
class IxbeVanManager private constructor() {
    /**
     * Guarded by this instance's monitor: agent() is synchronized, and write reads the field in a
     * synchronized block.
     */
    private var agent: IxbeVan? = null
    private val store = AccountStore()

    /** Creates the agent once and hands it the stored account. */
    fun initialize(): Observable<Boolean> {
        return Observable.fromCallable {
            agent()
            true
        }
    }

    @Synchronized
    private fun agent(): IxbeVan {
        // The check and the creation share one lock, so all threads get the same agent and the
        // stored account is applied once, at creation.
        return agent ?: IxbeVan().also {
            agent = it
            store.applyTo(it)
        }
    }

    /** The agent, created on first use. */
    fun getAgent(): Observable<IxbeVan> = Observable.fromCallable { agent() }

    /** The log level the server gave the account ("debug", "trace", …); only logged here. */
    fun setLogLevel(level: String?) {
        AppLog.log("IxbeVanManager", "agent log level: $level")
    }

    /**
     * The agent's account: gid, rid and token. save/update keep the stored token when the new
     * account carries none; clear drops the old account (token included) and keeps the given pair.
     */
    inner class AccountStore {
        fun saveAccount(account: Account) {
            // For example, with "t1" stored, a new account carrying null or "" keeps "t1", while
            // one carrying "t2" replaces it.
            write(account.gid, account.rid, if (account.token.isNullOrEmpty()) getToken() else account.token)
        }

        /**
         * The token is written as an empty string.
         */
        fun clearAccount(account: Account) = write(account.gid, account.rid, null)

        fun getAccount(): Account {
            val account = Account()
            account.gid = ADFreeBaseApplication.getPreferences().decodeString(KEY_GID, null)
            account.rid = ADFreeBaseApplication.getPreferences().decodeString(KEY_RID, null)
            account.token = getToken()
            return account
        }

        fun getToken(): String? = ADFreeBaseApplication.getPreferences().decodeString(KEY_TOKEN, null)

        private fun write(gid: String?, rid: String?, token: String?) {
            // Null is stored as "", so later reads give "" rather than null.
            ADFreeBaseApplication.getPreferences().encode(KEY_GID, gid ?: "")
            ADFreeBaseApplication.getPreferences().encode(KEY_RID, rid ?: "")
            ADFreeBaseApplication.getPreferences().encode(KEY_TOKEN, token ?: "")
            // With no agent yet there is nothing to update, and applyTo runs outside the lock.
            synchronized(this@IxbeVanManager) { agent }?.let { applyTo(it) }
        }

        fun applyTo(agent: IxbeVan) {
            val account = getAccount()
            agent.setAccount(account.gid, account.rid, account.token)
        }
    }

    companion object {
        private const val KEY_GID = "ixbevan_account_gid"
        private const val KEY_RID = "ixbevan_account_rid"
        private const val KEY_TOKEN = "ixbevan_account_token"

        private val sInstance = IxbeVanManager()

        @JvmStatic
        fun getInstance(): IxbeVanManager = sInstance

        @JvmStatic
        fun accountStore(): AccountStore = sInstance.store
    }
}
