/*
 * Pairs a cached ad with the position, settings, waterfall level and ad unit id it was loaded for.
 * Everything except the ad object is fixed at creation.
 */
package sdk.vpn.free.core.bean.ads;

import androidx.annotation.Nullable;

import com.valtavo.logic.core.bean.ads.enums.AdPosition;
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel;

/**
 * One loaded ad held in the engine's cache: where it belongs, which waterfall level and ad unit
 * loaded it, and the SDK's ad object (AppOpenAd, InterstitialAd, RewardedAd, NativeAd, ...).
 */
public class AdOperationItem {
    private final AdPosition adPosition;
    private final AdDataItem positionData;
    private final AdWaterfallLevel level;
    private final String adId;
    /**
     * The only mutable field. It stays null until setAd is called, and is typed Object because it
     * holds ads of several SDK classes.
     */
    @Nullable
    private Object ad;

    private AdOperationItem(AdPosition adPosition, AdDataItem positionData, AdWaterfallLevel level, String adId) {
        this.adPosition = adPosition;
        this.positionData = positionData;
        this.level = level;
        this.adId = adId;
    }

    public static AdOperationItem create(AdPosition adPosition, AdDataItem positionData, AdWaterfallLevel level, String adId) {
        return new AdOperationItem(adPosition, positionData, level, adId);
    }

    public AdPosition getAdPosition() {
        return adPosition;
    }

    public AdDataItem getPositionData() {
        return positionData;
    }

    public AdWaterfallLevel getLevel() {
        return level;
    }

    public String getAdId() {
        return adId;
    }

    @Nullable
    public Object getAd() {
        return ad;
    }

    /**
     * Returns this so creating an item and attaching its ad can be chained, as in
     * create(...).setAd(ad).
     */
    public AdOperationItem setAd(@Nullable Object ad) {
        this.ad = ad;
        return this;
    }

    @Override
    public String toString() {
        // Prints only the ad's simple class name, which keeps the SDK object's own toString out of
        // logs.
        return "AdOperationItem{adPosition=" + adPosition + ", level=" + level + ", adId=" + adId
                + ", ad=" + (ad == null ? "null" : ad.getClass().getSimpleName()) + "}";
    }
}
