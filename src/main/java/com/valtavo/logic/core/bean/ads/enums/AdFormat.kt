/*
 * Names each ad format under the string Gson reads from the ads config.
 */
package com.valtavo.logic.core.bean.ads.enums

import com.google.gson.annotations.SerializedName

/**
 * How a position's ad is loaded and shown. Banners are loaded by their view; the others are
 * loaded ahead by the engine and kept in its cache.
 */
enum class AdFormat {
    /**
     * Gson matches these names exactly; an unlisted string such as "video" reads as null.
     */
    @SerializedName("banner")
    BANNER_STYLE_AD,
    @SerializedName("banner_adaptive")
    BANNER_ADAPTIVE_STYLE_AD,
    @SerializedName("native")
    NATIVE_STYLE_AD,
    @SerializedName("app_open")
    APP_OPEN_AD,
    @SerializedName("interstitial")
    INTERSTITIAL_AD,
    @SerializedName("rewarded")
    REWARDED_AD;
}
