// Stand-in for Firebase Performance's com.google.firebase.perf.metrics.HttpMetric: keeps its
// values in memory; nothing is sent.
package com.google.firebase.perf.metrics;

import standin.perf.Timed;

public final class HttpMetric extends Timed {
    private final String url;
    private final String httpMethod;
    private long requestPayloadSize;
    private long responsePayloadSize;
    private String responseContentType;
    private int httpResponseCode;

    public HttpMetric(String url, String httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

    public void setRequestPayloadSize(long bytes) {
        requestPayloadSize = bytes;
    }

    public void setResponsePayloadSize(long bytes) {
        responsePayloadSize = bytes;
    }

    public void setResponseContentType(String contentType) {
        responseContentType = contentType;
    }

    public void setHttpResponseCode(int responseCode) {
        httpResponseCode = responseCode;
    }

    /**
     * The recorded values can only be read through this string, while the SDK sends the metric
     * when stop is called.
     */
    @Override
    public String toString() {
        return "HttpMetric(" + httpMethod + " " + url + ", " + httpResponseCode + ", " + elapsedMs()
                + " ms, sent " + requestPayloadSize + ", received " + responsePayloadSize + ", "
                + responseContentType + ", " + attributes + ")";
    }
}
