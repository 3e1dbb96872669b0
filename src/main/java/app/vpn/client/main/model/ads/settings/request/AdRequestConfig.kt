/*
 * Parsed request settings. Gson fills AdRequestOptions from the delay fields, and delayFor turns a
 * waterfall level into its start delay.
 */
package app.vpn.client.main.model.ads.settings.request

import com.google.gson.annotations.SerializedName
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel

/**
 * How one position's ads are requested: the whole waterfall may take [timeout] seconds; the lower
 * levels start after the delays in [options] (or at once when the level above fails).
 */
class AdRequestConfig(val timeout: Long, val options: AdRequestOptions) {

    class AdRequestOptions(
        @SerializedName("second_level_delay")
        val secondLevelDelay: Long = 2L,
        @SerializedName("third_level_delay")
        val thirdLevelDelay: Long = 4L,
    ) {
        /** Seconds after the waterfall starts at which [level] is requested. */
        fun delayFor(level: AdWaterfallLevel): Long = when (level) {
            // With the defaults, the levels start at 0, 2 and 4 seconds, so a timeout of 10 leaves
            // the third level 6 seconds. The when covers every AdWaterfallLevel, so a new level
            // does not compile until it has a delay.
            AdWaterfallLevel.FIRST -> 0L
            AdWaterfallLevel.SECOND -> secondLevelDelay
            AdWaterfallLevel.THIRD -> thirdLevelDelay
        }
    }
}
