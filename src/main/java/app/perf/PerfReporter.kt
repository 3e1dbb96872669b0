/*
 * Writes analytics events, and stopped Firebase traces and HTTP metrics, as lines in the
 * diagnostics file.
 */
package app.perf

import app.analytics.EventParams
import app.resources.AppDiagnostics
import com.google.firebase.perf.metrics.HttpMetric
import com.google.firebase.perf.metrics.Trace

/**
 * Analytics events, traces and HTTP metrics. No analytics SDK is in the build: each event is
 * written to the diagnostics file.
 */
object PerfReporter {

    fun report(params: EventParams, channel: Int, name: String) {
        // params prints in HashMap form, such as {Code=3}; the order of several keys is not fixed.
        AppDiagnostics.log("event[$channel] $name $params")
    }

    /** Stops the metric and records it. */
    fun report(metric: HttpMetric) {
        // Stopped first, so the metric's timing ends before the line is written.
        metric.stop()
        AppDiagnostics.log("http metric stopped: $metric")
    }

    /** Stops the trace and records it. */
    fun report(trace: Trace) {
        trace.stop()
        AppDiagnostics.log("trace stopped: $trace")
    }

    fun reportGid(gid: Long) {
        AppDiagnostics.log("user gid=$gid")
    }
}
