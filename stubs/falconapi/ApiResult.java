// Stand-in for the API agent SDK "falconapi" (IxbeVan): the outcome of one agent call.
// code is the HTTP status (0 when no answer came), error the kind the app maps ("" on success).
package falconapi;

public class ApiResult {
    private final long code;
    private String body;
    private final String error;
    private final String monitorInfo;

    ApiResult(long code, String body, String error, String monitorInfo) {
        this.code = code;
        this.body = body;
        this.error = error;
        this.monitorInfo = monitorInfo;
    }

    public long getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public String getError() {
        return error;
    }

    /** {"result":…,"request_size":n,"response_size":n} */
    public String getMonitorInfo() {
        return monitorInfo;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    /** Releases the body; the app calls it after it has read everything. */
    public void destroy() {
        body = null;
    }
}
