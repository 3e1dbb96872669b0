// Stand-in for Firebase Performance's com.google.firebase.perf.FirebasePerformance: hands out
// in-memory traces and HTTP metrics.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

public final class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    /**
     * Never read here, while the SDK also offers isPerformanceCollectionEnabled.
     */
    private volatile boolean collectionEnabled = true;

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public void setPerformanceCollectionEnabled(boolean enable) {
        collectionEnabled = enable;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }

    public HttpMetric newHttpMetric(String url, String httpMethod) {
        return new HttpMetric(url, httpMethod);
    }
}
