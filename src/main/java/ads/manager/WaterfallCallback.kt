package ads.manager

import app.core.ads.AdFetchData
import app.resources.AppDiagnostics
import app.resources.AppLog
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

class WaterfallCallback(private val adFetchData: AdFetchData, private val adManager: DefaultAdManager) :
    AdFetchData.WaterfallListener {

    /**
     * Acts only while isCancelled() is false; it returns true when the pending item was stopped,
     * and false when isCancelled() is already true.
     */
    override fun tryTerminalWaterfall(): Boolean {
        return if (!adFetchData.isCancelled()) {
            adFetchData.disposable?.dispose()
            // A stop reaches the emitter through onError with an exception, while load failures
            // arrive through onNext as a Pair, so a consumer can tell the two apart.
            adFetchData.emitter?.onError(Exception("cancel this waterfall item"))
            adFetchData.emitter?.onComplete()
            val message =
                "ad monitor [fetch]: [tryTerminalWaterfall success] adFetchData=$adFetchData"
            AppLog.log("DefaultAdManager", message)
            AppDiagnostics.record(message)
            true
        } else {
            val message =
                "ad monitor [fetch]: [tryTerminalWaterfall failed] adFetchData=$adFetchData" +
                        " the waterfall have been start"
            AppLog.log("DefaultAdManager", message)
            AppDiagnostics.record(message)
            false
        }
    }

    /**
     * Releases the old disposable and schedules a new one with delayInSeconds, which is stored on
     * adFetchData first so the stored delay matches the one passed to Observable.timer.
     */
    override fun tryUpdateWaterfallDelayInSeconds(delayInSeconds: Long): Boolean {
        return if (!adFetchData.isCancelled()) {
            adFetchData.disposable?.dispose()
            adFetchData.delay = delayInSeconds
            adFetchData.disposable = Observable.timer(
                adFetchData.delay, TimeUnit.SECONDS
            ).doOnSubscribe { ignoreResult(it) }
                .subscribe({
                        startWaterfall(
                            adFetchData,
                            adManager,
                            it
                        )
                    }, {
                        onAdFetchError(
                            adFetchData,
                            it
                        )
                    })

            val message =
                "ad monitor [fetch]: [tryUpdateWaterfallDelayInSeconds success] adFetchData=$adFetchData"
            AppLog.log("DefaultAdManager", message)
            AppDiagnostics.record(message)

            true
        } else {
            val message =
                "ad monitor [fetch]: [tryUpdateWaterfallDelayInSeconds failed] adFetchData=$adFetchData" +
                        " the waterfall have been start"
            AppLog.log("DefaultAdManager", message)
            AppDiagnostics.record(message)
            false
        }
    }

    companion object {

        /**
         * Does nothing; the doOnSubscribe hook receives the disposable, but nothing here needs it.
         */
        private fun ignoreResult(disposable: Disposable) {

        }

        private fun startWaterfall(adFetchData: AdFetchData, adManager: DefaultAdManager, tick: Long) {
            // Set before the fetch begins, so the flag is already true while the fetch runs.
            adFetchData.isWaterfallStarted = true
            adManager.fetchAdObservable(adFetchData).subscribe({ result ->
                onAdLoaded(
                    adFetchData,
                    result
                )
            }, { throwable ->
                onAdLoadFailed(adFetchData, throwable)
            })
        }

        private fun onAdLoaded(adFetchData: AdFetchData, result: Any) {
            adFetchData.emitter?.onNext(result)
            adFetchData.emitter?.onComplete()
        }

        private fun onAdLoadFailed(
            adFetchData: AdFetchData,
            throwable: Throwable?
        ) {
            // Failures are sent through onNext as a Pair of the fetch data and the error, not
            // through onError, so a consumer must check the value's type; both paths then call
            // onComplete.
            adFetchData.emitter?.onNext(Pair(adFetchData, throwable))
            adFetchData.emitter?.onComplete()
        }

        private fun onAdFetchError(adFetchData: AdFetchData, throwable: Throwable) {
            adFetchData.emitter?.onNext(Pair(adFetchData, throwable))
            adFetchData.emitter?.onComplete()
        }
    }
}
