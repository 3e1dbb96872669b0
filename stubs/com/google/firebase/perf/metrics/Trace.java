// Stand-in for Firebase Performance's com.google.firebase.perf.metrics.Trace: keeps its attributes
// and metrics in memory; nothing is sent.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;
import standin.perf.Timed;

public final class Trace extends Timed {
    private final String name;
    private final Map<String, Long> metrics = new HashMap<>();

    public Trace(String name) {
        this.name = name;
    }

    public void incrementMetric(String metricName, long incrementBy) {
        Long old = metrics.get(metricName);
        metrics.put(metricName, (old == null ? 0L : old) + incrementBy);
    }

    @Override
    public String toString() {
        return "Trace(" + name + ", " + elapsedMs() + " ms, " + attributes + ", " + metrics + ")";
    }
}
