/*
 * Holds one position's settings as read by Gson and normalises its ad unit ids: blank ids count as
 * absent, and the list view follows waterfall level order. isUnavailable, isSameAs and getAdIds
 * all build on getAdUnitId, so the same normalisation decides both whether a position runs and
 * whether two versions differ.
 */
package sdk.vpn.free.core.bean.ads;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valtavo.logic.core.bean.ads.enums.AdFormat;
import com.valtavo.logic.core.bean.ads.enums.AdPosition;
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One ad position's settings in the ads config: its format, the ad network's name and one ad
 * unit id per waterfall level (keyed by the level's key: "first", "second", "third").
 */
public class AdDataItem {
    private AdPosition position;
    private AdFormat format;
    private String name;
    /**
     * Stays true when the JSON has no enabled key, because Gson starts from the no-argument
     * constructor.
     */
    private boolean enabled = true;
    @SerializedName("ad_ids")
    private Map<String, String> adIds = new LinkedHashMap<>();

    public AdDataItem() {
    }

    public AdDataItem(AdPosition position, AdFormat format, String name, Map<String, String> adIds) {
        this.position = position;
        this.format = format;
        this.name = name;
        // Copies the map into a LinkedHashMap, which keeps the caller's insertion order.
        this.adIds = new LinkedHashMap<>(adIds);
    }

    public AdPosition getAdPosition() {
        return position;
    }

    public AdFormat getAdFormat() {
        return format;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Nullable
    public String getAdUnitId(AdWaterfallLevel level) {
        String id = adIds == null ? null : adIds.get(level.getKey());
        // A whitespace-only id such as "  " comes back as null, the same as an absent key or a
        // null map.
        return id == null || id.trim().isEmpty() ? null : id;
    }

    public boolean hasAdIdForLevel(AdWaterfallLevel level) {
        return getAdUnitId(level) != null;
    }

    /** The ad unit ids in waterfall order, levels without an id left out. */
    public List<String> getAdIds() {
        List<String> ids = new ArrayList<>();
        // The order comes from AdWaterfallLevel's declaration and not from the map, so the map's
        // key order never matters.
        for (AdWaterfallLevel level : AdWaterfallLevel.values()) {
            String id = getAdUnitId(level);
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    /** Switched off, without a format or without any ad unit id. */
    public boolean isUnavailable() {
        // Example: an item that is enabled and has a format, but whose ids are all blank, gets an
        // empty getAdIds list and so counts as unavailable.
        return !enabled || format == null || getAdIds().isEmpty();
    }

    public boolean isSameAs(@Nullable AdDataItem other) {
        // Comparing getName and getAdIds instead of the raw fields means a null name matches an
        // empty one, and a blank id matches an absent one.
        return other != null
                && position == other.position
                && format == other.format
                && enabled == other.enabled
                && Objects.equals(getName(), other.getName())
                && getAdIds().equals(other.getAdIds());
    }

    public boolean isChangedFrom(@Nullable AdDataItem other) {
        return !isSameAs(other);
    }

    @Override
    public String toString() {
        return "AdDataItem{position=" + position + ", format=" + format + ", name=" + name
                + ", enabled=" + enabled + ", adIds=" + adIds + "}";
    }
}
