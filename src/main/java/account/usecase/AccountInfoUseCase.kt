/*
 * Loads the account through the repository and repackages it for the caller. execute wraps the
 * repository's stream in its own Observable, subscribes to it on the IO scheduler, and delivers
 * the result on the Android main thread. Each load yields one SaveAccountResult. That result
 * carries the login tip, the account and the server's full account answer. SaveAccountRequest only
 * decides whether the repository is asked to refresh from the remote side.
 */
package account.usecase

import app.vpn.repository.AccountDataRepository
import app.vpn.repository.AccountRequestValue
import app.bean.Account
import app.bean.ApiAccountResponse
import app.vpn.client.core.model.ApiDialogModels
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class AccountInfoUseCase(private var accountDataRepository: AccountDataRepository) {
    /**
     * flag, description and dialogInfo are constructor-only. loginTip, account and the server's
     * account answer (with its log level) are readable.
     */
    class SaveAccountResult(
        flag: Boolean,
        val loginTip: String?,
        description: String?,
        dialogInfo: ApiDialogModels.ApiDialogInfo?,
        val account: Account,
        val accountInfo: ApiAccountResponse? = null
    ) {
        /**
         * Derived on every read from the stored answer, so it is null whenever accountInfo is
         * null.
         */
        val logLevel: String? get() = accountInfo?.logLevel
    }

    /**
     * Copied into AccountRequestValue, so true asks the repository for a remote refresh rather
     * than what it already holds.
     */
    class SaveAccountRequest(var refreshFromRemote: Boolean)

    /**
     * Only the first account from loadAccount reaches the caller: after onComplete, the create
     * emitter ignores any later items the repository may push.
     */
    fun execute(requestValue: SaveAccountRequest): Observable<SaveAccountResult> {
        return Observable.create<SaveAccountResult> { emitter ->
            accountDataRepository.loadAccount(
                AccountRequestValue(requestValue.refreshFromRemote)
            ).subscribe(
                { account ->
                    emitter.onNext(
                        SaveAccountResult(
                            requestValue.refreshFromRemote,
                            account.accountInfo?.loginTip,
                            account.accountInfo?.description,
                            account.accountInfo?.dialogInfo,
                            account.account,
                            account.accountInfo
                        )
                    )
                    // Completing right after the first item makes this a single-value stream,
                    // whatever loadAccount does afterwards.
                    emitter.onComplete()
                },
                { throwable ->
                    emitter.onError(throwable)
                    // After onError the emitter is already terminated, so this onComplete has no
                    // effect and subscribers see only the error.
                    emitter.onComplete()
                }
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { }
    }
}
