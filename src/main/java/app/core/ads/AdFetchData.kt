/*
 * Holds the state of one ad waterfall level from being scheduled until it loads. The position,
 * data, level and ad id are fixed, while the timer handle, result emitter, delay and started flag
 * are volatile so that writes are seen across threads. isCancelled counts a started level or a
 * disposed emitter as cancelled; while the emitter is still null, the level is not cancelled.
 */
package app.core.ads

import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import sdk.vpn.free.core.bean.ads.AdDataItem

/**
 * One level of a position's waterfall while it waits or loads. [emitter] receives the loaded
 * AdOperationItem or a Pair(this, error); [disposable] is the timer that starts the level after
 * [delay] seconds.
 */
class AdFetchData(
    val adPosition: AdPosition,
    val positionData: AdDataItem,
    val level: AdWaterfallLevel,
    val adId: String,
) {
    @Volatile
    var disposable: Disposable? = null

    @Volatile
    var emitter: ObservableEmitter<Any>? = null

    @Volatile
    var delay: Long = 0L

    @Volatile
    var isWaterfallStarted: Boolean = false

    /** True once the level's request went out or the level was stopped. */
    fun isCancelled(): Boolean = isWaterfallStarted || emitter?.isDisposed == true

    /**
     * Leaves out positionData, emitter and disposable.
     */
    override fun toString(): String =
        "AdFetchData(adPosition=$adPosition, level=$level, adId=$adId, delay=$delay, started=$isWaterfallStarted)"

    interface WaterfallListener {
        fun tryTerminalWaterfall(): Boolean
        fun tryUpdateWaterfallDelayInSeconds(delayInSeconds: Long): Boolean
    }
}
