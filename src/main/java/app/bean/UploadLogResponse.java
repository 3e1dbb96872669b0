/*
 * Gson fills logId and logUrl from log_id and log_url beside the shared envelope; either stays
 * null when its key is missing.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

/** POST /app/log answer: where the uploaded log was stored. */
public class UploadLogResponse extends ApiResponse {
    @SerializedName("log_id")
    private String logId;
    @SerializedName("log_url")
    private String logUrl;

    public String getLogId() {
        return logId;
    }

    public String getLogUrl() {
        return logUrl;
    }
}
