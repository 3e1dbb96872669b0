// Stand-in for Firebase Performance's com.google.firebase.perf.metrics.HttpMetric: keeps its
// values in memory; nothing is sent.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public final class HttpMetric {
    private final String url;
    private final String httpMethod;
    private final Map<String, String> attributes = new HashMap<>();
    private long requestPayloadSize;
    private long responsePayloadSize;
    private String responseContentType;
    private int httpResponseCode;
    private long startMs;
    private long stopMs;

    public HttpMetric(String url, String httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

    public void start() {
        startMs = System.currentTimeMillis();
    }

    public void stop() {
        stopMs = System.currentTimeMillis();
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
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

    @Override
    public String toString() {
        return "HttpMetric(" + httpMethod + " " + url + ", " + httpResponseCode + ", " + (stopMs - startMs)
                + " ms, sent " + requestPayloadSize + ", received " + responsePayloadSize + ", "
                + responseContentType + ", " + attributes + ")";
    }
}
