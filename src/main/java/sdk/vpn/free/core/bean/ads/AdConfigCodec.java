/*
 * Gson maps the ads config JSON onto these nested holders: the top object carries positions,
 * config, fallback and region_config, and field initialisers set their defaults. decode and encode
 * round-trip the whole tree, and withRunningAdsOnly builds on that round trip to produce a
 * filtered copy. PositionTable answers lookups by AdPosition over its item list. The other holders
 * only expose nullable values read from JSON.
 */
package sdk.vpn.free.core.bean.ads;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.valtavo.logic.core.bean.ads.enums.AdPosition;

import java.util.ArrayList;
import java.util.List;

import app.vpn.client.main.model.ads.settings.request.AdRequestConfig;

/**
 * The ads config: one table of position settings, the default request settings, the fallback
 * connection durations and the region list. Read from JSON with {@link #decode(String)}.
 */
public class AdConfigCodec {
    private PositionTable positions = new PositionTable();
    private Config config = new Config();
    private Fallback fallback = new Fallback();
    @SerializedName("region_config")
    private RegionConfig regionConfig = new RegionConfig();

    /** Null for text that is not an ads config. */
    @Nullable
    public static AdConfigCodec decode(String json) {
        try {
            // A new Gson is made on each call. It builds the object through the class's
            // no-argument constructor, so field initialisers run before the JSON values overwrite
            // them.
            return new Gson().fromJson(json, AdConfigCodec.class);
        } catch (JsonParseException | IllegalStateException e) {
            // Malformed text, or JSON of the wrong shape such as an array, ends up here and gives
            // null instead of an exception.
            return null;
        }
    }

    public String encode() {
        return new Gson().toJson(this);
    }

    public PositionTable getPositions() {
        return positions;
    }

    public Config getConfig() {
        return config;
    }

    public Fallback getFallback() {
        return fallback;
    }

    public RegionConfig getRegionConfig() {
        return regionConfig;
    }

    /** A copy holding only the positions that can run (switched on, with an ad unit id). */
    public AdConfigCodec withRunningAdsOnly() {
        // Round-tripping through JSON gives a copy whose config, fallback and region objects are
        // not shared with this one.
        AdConfigCodec copy = decode(encode());
        List<AdDataItem> running = new ArrayList<>();
        // Example: items A (enabled, one id) and B (enabled=false) leave only A. The kept items
        // are the same objects as in this config, not copies.
        for (AdDataItem item : positions.getItems()) {
            if (!item.isUnavailable()) {
                running.add(item);
            }
        }
        copy.positions = new PositionTable(running);
        return copy;
    }

    public static class PositionTable {
        private List<AdDataItem> items = new ArrayList<>();

        public PositionTable() {
        }

        public PositionTable(List<AdDataItem> items) {
            // Copies the argument, so later changes to the caller's list do not reach the table.
            this.items = new ArrayList<>(items);
        }

        public List<AdDataItem> getItems() {
            // Returns the live list, so edits to it stick. When the JSON set items to null, a new
            // empty list is returned each time and additions to it are lost.
            return items == null ? new ArrayList<>() : items;
        }

        @Nullable
        public AdDataItem findAdDataItem(AdPosition position) {
            // Linear scan: if one position has several entries, the first in list order wins.
            for (AdDataItem item : getItems()) {
                if (item.getAdPosition() == position) {
                    return item;
                }
            }
            return null;
        }

        public boolean isEnabled(AdPosition position) {
            AdDataItem item = findAdDataItem(position);
            // True only when the position exists and passes isUnavailable, which also needs a
            // format and an ad unit id, not just the enabled flag.
            return item != null && !item.isUnavailable();
        }
    }

    public static class Config {
        /**
         * Stays null when the JSON has no request_config, so callers must check.
         */
        @SerializedName("request_config")
        @Nullable
        private RequestConfig requestConfig;

        @Nullable
        public RequestConfig getRequestConfig() {
            return requestConfig;
        }
    }

    /** Seconds a position's load may take, and the waterfall delays. */
    public static class RequestConfig {
        @Nullable
        private Long timeout;
        @Nullable
        private AdRequestConfig.AdRequestOptions options;

        @Nullable
        public Long getTimeout() {
            return timeout;
        }

        @Nullable
        public AdRequestConfig.AdRequestOptions getOptions() {
            return options;
        }
    }

    public static class Fallback {
        @SerializedName("fallback_config")
        @Nullable
        private FallbackConfig fallbackConfig;

        @Nullable
        public FallbackConfig getFallbackConfig() {
            return fallbackConfig;
        }
    }

    /** Connection durations in seconds, used when remote config gives none. */
    public static class FallbackConfig {
        /**
         * JSON keys are snake_case, and each value stays null when its key is absent.
         */
        @SerializedName("min_duration")
        @Nullable
        private Long minDuration;
        @SerializedName("max_duration")
        @Nullable
        private Long maxDuration;
        @SerializedName("default_duration")
        @Nullable
        private Long defaultDuration;

        @Nullable
        public Long getMinDuration() {
            return minDuration;
        }

        @Nullable
        public Long getMaxDuration() {
            return maxDuration;
        }

        @Nullable
        public Long getDefaultDuration() {
            return defaultDuration;
        }
    }

    public static class RegionConfig {
        @SerializedName("country_list")
        private List<String> countryList = new ArrayList<>();

        public List<String> getCountryList() {
            // A null list from JSON is hidden behind a new empty list.
            return countryList == null ? new ArrayList<>() : countryList;
        }
    }
}
