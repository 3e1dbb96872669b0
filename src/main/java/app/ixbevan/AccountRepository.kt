/*
 * Front for the account and the line list that the agent uses. gid and rid go through
 * IxbeVanManager's account store, and the lines are kept as JSON in preferences. An account is
 * known only when both gid and rid are non-empty. Most methods return cold Observables whose work
 * runs again on each subscription.
 */
package app.ixbevan

import app.api.account.AccountApi
import app.bean.Account
import app.resources.DeviceUtils
import app.vpn.client.core.util.ScreenUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable
import java.util.Base64
import java.util.concurrent.TimeUnit

/**
 * The agent's account and line store, shared by both processes (the main app and :proxy).
 */
class AccountRepository private constructor() {

    /** Start-up data of the agent: the agent itself with the stored account. */
    fun requestStartUpData(): Observable<Boolean> = IxbeVanManager.getInstance().initialize()

    /**
     * The account carries no token, so saveAccount keeps the stored one.
     */
    fun setAccount(gid: String, rid: String) {
        val account = Account()
        account.gid = gid
        account.rid = rid
        IxbeVanManager.accountStore().saveAccount(account)
    }

    fun getGid(): String = IxbeVanManager.accountStore().getAccount().gid ?: ""

    fun getRid(): String = IxbeVanManager.accountStore().getAccount().rid ?: ""

    private fun isAccountKnown() = getGid().isNotEmpty() && getRid().isNotEmpty()

    /**
     * With force, waits until the account (gid and rid) is known, then emits true once; without,
     * answers at once whether it is known.
     */
    fun loadAccount(force: Boolean): Observable<Boolean> {
        if (!force) return Observable.fromCallable { isAccountKnown() }
        // Polls every 500 ms from subscription; an account saved 1.2 s in passes at the 1.5 s
        // tick. If no account is ever known, it never emits.
        return Observable.interval(0, 500, TimeUnit.MILLISECONDS)
            .filter { isAccountKnown() }
            .take(1)
            .map { true }
    }

    /** Logs the device in when no account is stored yet. */
    fun autoLogin(): Observable<Boolean> {
        // Tested when autoLogin is called, not when the result is subscribed.
        if (isAccountKnown()) return Observable.just(true)
        val tablet = if (ScreenUtils.isTablet()) 1 else 0
        // The login answer's account goes through saveAccount, which keeps the old token if the
        // answer carries none.
        return AccountApi.getInstance().login(DeviceUtils.getDeviceName(), tablet, DeviceUtils.getDeviceId())
            .map { value ->
                IxbeVanManager.accountStore().saveAccount(value.account)
                true
            }
    }

    /** Whether the agent holds data under the key. */
    @Suppress("UNUSED_PARAMETER")
    fun updateStaticData(key: String, force: Boolean): Observable<Boolean> {
        // Only reports whether the key is present; force has no effect and nothing is updated.
        return Observable.fromCallable { ADFreeBaseApplication.getPreferences().containsKey(key) }
    }

    /**
     * Hands the agent the line list. True when it was stored: a non-empty list that differs from
     * the stored one, or any non-empty list with force.
     */
    fun updateLines(lines: List<String>?, force: Boolean): Observable<Boolean> {
        return Observable.fromCallable {
            if (lines.isNullOrEmpty()) {
                false
            } else if (!force && lines == getLines()) {
                false
            } else {
                ADFreeBaseApplication.getPreferences().encode(KEY_LINES, Gson().toJson(lines))
                true
            }
        }
    }

    fun getLines(): List<String> {
        val json = ADFreeBaseApplication.getPreferences().decodeString(KEY_LINES, null) ?: return emptyList()
        // A stored "null" gives an empty list; malformed JSON throws from here.
        return Gson().fromJson(json, object : TypeToken<List<String>>() {}.type) ?: emptyList()
    }

    companion object {
        private const val KEY_LINES = "ixbevan_lines"
        private val sInstance = AccountRepository()

        @JvmStatic
        fun getInstance(): AccountRepository = sInstance

        /** The log text as the agent uploads it: Base64 of its UTF-8 bytes. */
        @JvmStatic
        fun encodeLog(content: String): Observable<String> {
            // Every 3 bytes become 4 characters with '=' padding, so a 4-byte text encodes to 8
            // characters.
            return Observable.fromCallable { Base64.getEncoder().encodeToString(content.toByteArray(Charsets.UTF_8)) }
        }
    }
}
