package ads.manager

import app.core.ads.AdFetchData
import app.util.AppDiagnostics
import app.util.AppLog
import o.d.c0.b.c
import java.util.concurrent.TimeUnit

class WaterfallCallback(private val adFetchData: AdFetchData, private val adManager: DefaultAdManager) :
    AdFetchData.WaterfallListener {

    /**
     * Acts only while isCancelled() is false; it returns true when the pending item was stopped,
     * and false when isCancelled() is already true.
     */
    override fun tryTerminalWaterfall(): Boolean {
        return if (!adFetchData.isCancelled()) {
            adFetchData.disposable?.g()
            // A stop reaches the emitter through a with an exception, while load failures arrive
            // through d as a Pair, so a consumer can tell the two apart.
            adFetchData.emitter?.a(Exception("cancel this waterfall item"))
            adFetchData.emitter?.b()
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
     * adFetchData first so the stored delay matches the one passed to c.H.
     */
    override fun tryUpdateWaterfallDelayInSeconds(delayInSeconds: Long): Boolean {
        return if (!adFetchData.isCancelled()) {
            adFetchData.disposable?.g()
            adFetchData.delay = delayInSeconds
            adFetchData.disposable = c.H(
                adFetchData.delay, TimeUnit.SECONDS
            ).l { ignoreResult(it) }
                .B({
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
         * Does nothing; the l hook receives the disposable, but nothing here needs it.
         */
        private fun ignoreResult(disposable: o.d.c0.c.c) {

        }

        private fun startWaterfall(adFetchData: AdFetchData, adManager: DefaultAdManager, tick: Long) {
            // Set before the fetch begins, so the flag is already true while the fetch runs.
            adFetchData.isWaterfallStarted = true
            adManager.fetchAdObservable(adFetchData).B({ result ->
                onAdLoaded(
                    adFetchData,
                    result
                )
            }, { throwable ->
                onAdLoadFailed(adFetchData, throwable)
            })
        }

        private fun onAdLoaded(adFetchData: AdFetchData, result: Any?) {
            adFetchData.emitter?.d(result)
            adFetchData.emitter?.b()
        }

        private fun onAdLoadFailed(
            adFetchData: AdFetchData,
            throwable: Throwable?
        ) {
            // Failures are sent through d as a Pair of the fetch data and the error, not through
            // a, so a consumer must check the value's type; both paths then call b.
            adFetchData.emitter?.d(Pair(adFetchData, throwable))
            adFetchData.emitter?.b()
        }

        private fun onAdFetchError(adFetchData: AdFetchData, throwable: Throwable) {
            adFetchData.emitter?.d(Pair(adFetchData, throwable))
            adFetchData.emitter?.b()
        }
    }
}
