/*
 * Refreshes the cached line list. It runs the account auto-login, then asks the account repository
 * to update static data under the configured line-data key. When that update reports true, it
 * calls ApiLineResponse.parse with the same key and hands the result to
 * lineDataRepository.cacheLine. Each RefreshResult carries no data, so subscribers learn only that
 * a pass finished. Work is subscribed on the io scheduler, and each result and error is logged.
 */
package account.usecase

import app.ixbevan.AccountRepository
import app.vpn.repository.LineDataRepository
import app.resources.AppLog
import com.client.app.core.model.ApiLineResponse
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

class LineRefreshUseCase(
    private val lineDataRepository: LineDataRepository
) {

    fun refreshLines(requestValue: RefreshRequest): Observable<RefreshResult> {
        return AccountRepository.getInstance().autoLogin()
            .flatMap { result -> fetchLines(result) }
            .subscribeOn(Schedulers.io())
            .doOnNext(Consumer<RefreshResult> { r -> AppLog.debug("JobLineLinesInit", "####### updateLocal Nodes") })
            .doOnError(Consumer<Throwable> { e ->
                AppLog.error(
                    "JobLineLinesInit",
                    "####### " + e.message
                )
            })
    }

    private fun updateLocalLines(result: Boolean) {
        if (result) {
            val mLineResponse =
                ApiLineResponse.parse(ADFreeBaseApplication.getInstance().appConfig.lineDataKey)
            // A null parse result skips caching, so nothing is written.
            if (null != mLineResponse) {
                lineDataRepository.cacheLine(mLineResponse)
            }
        }
    }

    private fun fetchLines(result: Boolean): Observable<RefreshResult> {
        return AccountRepository.getInstance().updateStaticData(
            ADFreeBaseApplication.getInstance().appConfig.lineDataKey, false
        )
            .doOnNext(Consumer<Boolean> { x -> updateLocalLines(x) })
            .map { staticDataResponse -> RefreshResult() }
    }

    class RefreshRequest

    class RefreshResult
}
