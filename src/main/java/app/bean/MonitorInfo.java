/*
 * Parses the agent's per-call report and exposes its byte counts as a Traffic pair or as a debug
 * log line.
 */
package app.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The agent's report on one call: {"result":…,"request_size":n,"response_size":n}.
 */
public class MonitorInfo {
    @SerializedName("result")
    private String result;
    /**
     * Primitive longs, so a missing size reads as 0.
     */
    @SerializedName("request_size")
    private long requestSize;
    @SerializedName("response_size")
    private long responseSize;

    /** Null when the text is empty or not such an object. */
    public static MonitorInfo parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        // Malformed text throws a JsonSyntaxException, which is a RuntimeException and is turned
        // into null here; the text "null" also yields null from Gson.
        try {
            return new Gson().fromJson(json, MonitorInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getResult() {
        return result;
    }

    /** Writes the report to the debug log. */
    public void logDetails() {
        Log.d("MonitorInfo", "result=" + result + " request_size=" + requestSize + " response_size=" + responseSize);
    }

    public Traffic getPayload() {
        // Builds a new Traffic on every call from the two sizes as they are now.
        return new Traffic(requestSize, responseSize);
    }

    /** Bytes sent and received by the call. */
    public static class Traffic {
        private final long sent;
        private final long received;

        /**
         * Package-private, so only classes in app.bean can build one.
         */
        Traffic(long sent, long received) {
            this.sent = sent;
            this.received = received;
        }

        public long getRequestSize() {
            return sent;
        }

        public long getResponseSize() {
            return received;
        }
    }
}
