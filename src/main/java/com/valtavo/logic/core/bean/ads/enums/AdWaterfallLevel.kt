/*
 * Names the waterfall levels with a string key and a rank from 1 to 3.
 */
package com.valtavo.logic.core.bean.ads.enums

/**
 * The levels of a position's waterfall, best first: FIRST is requested at once, the lower levels
 * after their delays.
 */
enum class AdWaterfallLevel(val key: String, val value: Int) {
    FIRST("first", 1),
    SECOND("second", 2),
    THIRD("third", 3)
}
