/*
 * Reads all settings from the repository on an io thread and delivers on the main thread. The
 * update part of the settings passes only when it has both a download URL and a version, and that
 * version is higher than the installed version name.
 */
package account.usecase

import app.resources.UpdateInfoResponse
import app.util.AppVersionHelper
import app.vpn.repository.SettingsRepository
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/** Emits the update info only when it names a version newer than this app's; otherwise completes empty. */
class CheckUpdateUseCase(private val settingsRepository: SettingsRepository) {

    /**
     * Carries no data; execute ignores it.
     */
    class CheckRequest

    class ResponseValue(val updateInfo: UpdateInfoResponse)

    fun execute(requestValue: CheckRequest): Observable<ResponseValue> {
        return settingsRepository.loadAllSettings()
            .filter { response ->
                val info = response.updateInfoResponse
                // A missing installed version name is compared as an empty string.
                info.downloadUrl.isNotEmpty() && info.version.isNotEmpty() &&
                    AppVersionHelper.isVersionHigher(info.version, AppVersionHelper.versionName(ADFreeBaseApplication.INSTANCE) ?: "")
            }
            .map { response -> ResponseValue(response.updateInfoResponse) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
