// Stand-in for Firebase Performance's com.google.firebase.perf.metrics.Trace: keeps its attributes
// and metrics in memory; nothing is sent.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public final class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private final Map<String, Long> metrics = new HashMap<>();
    private long startMs;
    private long stopMs;

    public Trace(String name) {
        this.name = name;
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

    public void incrementMetric(String metricName, long incrementBy) {
        Long old = metrics.get(metricName);
        metrics.put(metricName, (old == null ? 0L : old) + incrementBy);
    }

    @Override
    public String toString() {
        return "Trace(" + name + ", " + (stopMs - startMs) + " ms, " + attributes + ", " + metrics + ")";
    }
}
