/*
 * Logs the device in through the account repository and reports the server's status code, login
 * tip and dialog. execute gathers the device id, a tablet flag and the device name on the IO
 * scheduler, passes them to login, and delivers one LoginResult on the main thread. Errors pass
 * through unchanged. A BaseException with code 37 also shows the simulator registration dialog
 * before the error reaches the subscriber. The "Login Success" diagnostic is written only after a
 * result has been emitted.
 */
package account.usecase

import app.vpn.repository.AccountDataRepository
import app.vpn.client.core.dialog.DialogManager
import app.vpn.client.core.dialog.RegisterSimulatorDialog
import app.vpn.client.core.model.ApiDialogModels
import app.resources.AppDiagnostics
import app.resources.DeviceUtils
import app.vpn.client.core.util.ScreenUtils
import com.valtavo.logic.core.bean.exception.BaseException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 登录业务用例。
 * 采集设备信息，通过 [AccountDataRepository.login] 登录，
 * 成功后发出 [LoginResult]；错误码 37 时弹出模拟器注册对话框。
 */
class LoginUseCase(private val accountDataRepository: AccountDataRepository) {

    /**
     * dialogInfo is null when the response has no account answer.
     */
    class LoginResult(val statusCode: Int, val loginTip: String, val dialogInfo: ApiDialogModels.ApiDialogInfo?)

    class LoginRequest

    fun execute(requestValue: LoginRequest): Observable<LoginResult> {
        return Observable.create<LoginResult> { emitter ->
            // 采集设备信息，调用 login 接口
            val deviceId = DeviceUtils.getDeviceId()
            // Sent as an integer: 1 for a tablet, 0 otherwise.
            val tablet = if (ScreenUtils.isTablet()) 1 else 0
            val deviceName = DeviceUtils.getDeviceName()
            accountDataRepository.login(deviceId, tablet, deviceName)
                .subscribe({ responseValue ->
                    emitter.onNext(
                        LoginResult(
                            responseValue.statusCode,
                            responseValue.loginTip,
                            responseValue.apiAccountResponse?.dialogInfo,
                        )
                    )
                    // Both the result and completion are emitted before the diagnostic log line
                    // runs on this background thread.
                    emitter.onComplete()
                    AppDiagnostics.log("Login Success")
                }, { throwable ->
                    emitter.onError(throwable)
                    // This onComplete is ignored because onError has already ended the stream.
                    emitter.onComplete()
                })
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnNext { }
            .doOnError { }
            .doOnError { throwable ->
                if (throwable is BaseException && throwable.code == 37) {
                    // Because this doOnError sits after observeOn, the dialog is shown on the main
                    // thread, and the error still continues to the subscriber afterwards.
                    DialogManager.show(
                        RegisterSimulatorDialog(),
                        3,
                        "DLG_Register_Simulator"
                    )
                }
            }
    }
}
