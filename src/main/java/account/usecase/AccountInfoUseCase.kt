package account.usecase

import app.vpn.repository.AccountDataRepository
import app.vpn.repository.AccountRequestValue
import app.vpn.client.core.model.Account
import app.vpn.client.core.model.ApiDialogModels
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class AccountInfoUseCase(private var accountDataRepository: AccountDataRepository) {
    /**
     * flag, description and dialogInfo are constructor-only. Only loginTip and account are
     * readable properties.
     */
    class SaveAccountResult(
        flag: Boolean,
        val loginTip: String?,
        description: String?,
        dialogInfo: ApiDialogModels.ApiDialogInfo?,
        val account: Account
    )

    class SaveAccountRequest(var flag: Boolean)

    /**
     * Loads the account using the request flag. Tip, description and dialog info are null when
     * accountInfo is absent, while account is passed through unchanged.
     */
    fun buildSaveAccount(requestValue: SaveAccountRequest): Observable<SaveAccountResult> {
        return Observable.create<SaveAccountResult> { emitter ->
            accountDataRepository.loadAccount(
                AccountRequestValue(requestValue.flag)
            ).subscribe(
                { account ->
                    emitter.onNext(
                        SaveAccountResult(
                            requestValue.flag,
                            account.accountInfo?.loginTip,
                            account.accountInfo?.description,
                            account.accountInfo?.dialogInfo,
                            account.account
                        )
                    )
                    emitter.b()
                },
                { throwable ->
                    emitter.a(throwable)
                    emitter.b()
                }
            )
        }
            .E(Schedulers.c())
            .z(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .k { }
            .doOnError { }
    }
}
