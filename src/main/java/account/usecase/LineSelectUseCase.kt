/*
 * Picks the line area to go with the loaded line list. It loads lines through lineDataRepository,
 * optionally from remote, and reads the saved area from DynamicConfigManager. If that area is not
 * "00" and the response does not offer it, both the result and the saved selection are reset to
 * "00". The result pairs the area with the ApiLineResponse. Repository errors pass through
 * mapError first. The load runs on io, and results are delivered on the Android main thread.
 */
package account.usecase

import app.ads.DynamicConfigManager
import app.vpn.repository.LoadLineRequestValue
import app.vpn.repository.LineDataRepository
import com.client.app.core.model.ApiLineResponse
import com.valtavo.logic.core.bean.exception.UseCaseException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class LineSelectUseCase(
    private val lineDataRepository: LineDataRepository
) {

    fun selectLine(requestValue: SelectRequest): Observable<SelectResult> {
        return Observable.create<SelectResult> { emitter ->
            lineDataRepository.execute(LoadLineRequestValue(requestValue.refreshFromRemote))
                .subscribe(
                    { lineResponse ->
                        var selected =
                            DynamicConfigManager.getInstance().getSelectedLineArea()
                        // Fall back to the default area when the saved one is no longer offered
                        if (selected != "00" && !lineResponse.apiLineResponse.hasArea(
                                selected
                            )
                        ) {
                            selected = "00"
                            // Writes the reset back so later calls read "00" directly instead of
                            // repeating the check.
                            DynamicConfigManager.getInstance().selectLineArea("00", false)
                        }
                        emitter.onNext(SelectResult(selected, lineResponse.apiLineResponse))
                        emitter.onComplete()
                    },
                    { e ->
                        emitter.onError(mapError(e))
                        emitter.onComplete()
                    }
                )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> }
            .doOnNext { r -> }
            .doOnError { e -> }
    }

    private fun mapError(e: Throwable): Throwable {
        // Example: a UseCaseException with code -50 becomes a new one with code -44 and the same
        // message; code -49 or any other exception type is returned unchanged.
        return if (e is UseCaseException && e.code == -50) {
            UseCaseException(-44, e.message)
        } else {
            e
        }
    }

    class SelectRequest(val refreshFromRemote: Boolean)

    /**
     * selectedArea is not stored as a property, so callers cannot read it back.
     */
    class SelectResult(selectedArea: String, val lineResponse: ApiLineResponse)
}
