// Helper of the Firebase Performance stand-ins (Trace, HttpMetric): not vendor code. Their common
// base: times one start()/stop() and keeps the attributes put on it in memory; nothing is sent.
package standin.perf;

import java.util.HashMap;
import java.util.Map;

public abstract class Timed {
    protected final Map<String, String> attributes = new HashMap<>();
    private long startMs;
    private long stopMs;

    public void start() {
        startMs = System.currentTimeMillis();
    }

    public void stop() {
        stopMs = System.currentTimeMillis();
    }

    /**
     * Keeps every pair; Firebase Performance drops attributes past five per trace.
     */
    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    protected long elapsedMs() {
        return stopMs - startMs;
    }
}
