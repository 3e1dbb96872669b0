/*
 * Appends time-stamped lines to one text file under the app's files directory and manages the
 * files beside it. Every writer ends in append, which formats the line outside the lock and writes
 * it under the lock. Reads, copies, deletion and init's size check take that same lock, so none of
 * them sees a half-written line. Before the application instance is set, writes are dropped. The
 * uploaded and submitted flags live in memory only and reset when the process restarts.
 */
package app.resources

import android.content.Context
import android.util.Log
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's diagnostics text file (files/diagnostics/app_diagnostics.log): every call appends a
 * time-stamped line. The log page shows it, the log upload sends a collected copy of it, and
 * crash logs are saved beside it as separate files.
 */
object AppDiagnostics {
    private const val TAG = "AppDiagnostics"
    private const val DIR_NAME = "diagnostics"
    private const val LOG_NAME = "app_diagnostics.log"
    /**
     * 4 × 1024 × 1024 = 4,194,304 bytes. The size is checked only in init, so the file can grow
     * past it during a run.
     */
    private const val MAX_LOG_SIZE = 4L * 1024 * 1024
    private val lock = Any()
    private var logSubmitted = false

    /** Set once the diagnostics file was uploaded, so it is not uploaded again (cleared on a failure). */
    @Volatile
    private var logUploaded: Boolean = false

    /** The same file under the logger name some callers use. */
    val logger = Logger()

    class Logger {
        fun log(message: String) = AppDiagnostics.log(message)
    }

    /**
     * Reading the application instance before it is set throws
     * UninitializedPropertyAccessException. That becomes null, so early calls are dropped instead
     * of crashing.
     */
    private fun context(): Context? = try {
        ADFreeBaseApplication.INSTANCE
    } catch (e: UninitializedPropertyAccessException) {
        null
    }

    private fun dir(): File? {
        val ctx = context() ?: return null
        val d = File(ctx.filesDir, DIR_NAME)
        // Created on demand, so each caller can write into the returned directory; a failed mkdirs
        // is not reported here.
        if (!d.exists()) d.mkdirs()
        return d
    }

    fun init() {
        synchronized(lock) {
            // return inside the inline synchronized leaves init itself, so without a context no
            // start line is written either.
            val file = getLogFile() ?: return
            // A file grown past the limit starts over, so the upload stays small.
            if (file.length() > MAX_LOG_SIZE) file.delete()
        }
        append("diagnostics started", null)
    }

    private fun append(message: String?, t: Throwable?) {
        val line = StringBuilder()
        // A new formatter is made for each line, since SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        line.append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date()))
            .append(" [").append(Thread.currentThread().name).append("] ")
            .append(message ?: "")
        if (t != null) {
            val sw = StringWriter()
            t.printStackTrace(PrintWriter(sw))
            // The trace follows on its own lines, trimmed so the entry still ends in exactly one
            // newline.
            line.append('\n').append(sw.toString().trimEnd())
        }
        line.append('\n')
        synchronized(lock) {
            val file = getLogFile() ?: return
            try {
                file.appendText(line.toString())
            } catch (e: Exception) {
                // A failed write goes only to logcat; callers never see it.
                Log.e(TAG, "append failed", e)
            }
        }
    }

    fun log(message: String?, t: Throwable? = null) = append(message, t)

    fun log(tag: String, event: String, detail: String?) = append("$tag: $event ${detail ?: ""}".trimEnd(), null)

    fun record(message: String?, t: Throwable? = null) = append(message, t)

    fun report(message: String?, t: Throwable? = null) = append(message, t)

    fun logMessage(message: String?) = append(message, null)

    fun logError(message: String?, t: Throwable? = null) = append("ERROR $message", t)

    fun logAdEvent(message: String?, t: Throwable? = null) = append("AD $message", t)

    fun logVideoEvent(message: String?, t: Throwable? = null) = append("VIDEO $message", t)

    fun recordWithPayload(message: String?, payload: Any?) = append("$message payload=$payload", null)

    fun write(message: String?) = append(message, null)

    fun writeError(message: String?, t: Throwable?) = append(message, t)

    /** Appends at once on the caller's thread. */
    fun writeLog(message: String?) = append(message, null)

    fun getLogFile(): File? {
        val d = dir() ?: return null
        return File(d, LOG_NAME)
    }

    fun readLog(): String {
        synchronized(lock) {
            val file = getLogFile() ?: return ""
            return if (file.exists()) file.readText() else ""
        }
    }

    val isLogFileExist: Boolean
        get() = getLogFile()?.exists() == true

    val logSize: Long
        get() = getLogFile()?.length() ?: 0L

    val logPath: String
        get() = getLogFile()?.path ?: ""

    /** Deletes the diagnostics file and the collected and crash copies beside it. */
    fun deleteOldLogs() {
        synchronized(lock) {
            // Empties the directory: the current log, collected.log and every crash file.
            // File.delete removes a subdirectory only when it is empty.
            dir()?.listFiles()?.forEach { it.delete() }
        }
    }

    fun isLogUploaded(): Boolean = logUploaded

    fun setLogUploaded(uploaded: Boolean) {
        logUploaded = uploaded
    }

    /** Makes sure the file exists before it is handed to an upload. */
    fun prepareLogFile() {
        synchronized(lock) {
            val file = getLogFile() ?: return
            // createNewFile does nothing when the file exists and can throw an IOException to the
            // caller.
            if (!file.exists()) file.createNewFile()
        }
        append("log file prepared for upload", null)
    }

    fun isLogSubmitted(): Boolean = logSubmitted

    fun setLogSubmitted(submitted: Boolean) {
        logSubmitted = submitted
    }

    /** Copies the diagnostics file to the file the submit job uploads. */
    fun collectLogs() {
        synchronized(lock) {
            val d = dir() ?: return
            val target = File(d, "collected.log")
            val file = getLogFile()
            // Overwrites any earlier copy. Without a log, an empty file is written, so the
            // uploader always finds one.
            if (file != null && file.exists()) file.copyTo(target, true) else target.writeText("")
        }
    }

    /** The path of the file collectLogs wrote. */
    fun getCollectedLogs(): String = dir()?.let { File(it, "collected.log").path } ?: ""

    /** Writes a crash log to its own file and emits (path, name). */
    fun saveLogFile(content: String): Observable<Pair<String, String>> {
        return Observable.fromCallable {
            // Runs on subscription, outside the lock; a missing directory reaches the subscriber
            // as an IllegalStateException.
            val d = dir() ?: throw IllegalStateException("no files dir")
            val name = "crash_" + System.currentTimeMillis() + ".log"
            val file = File(d, name)
            file.writeText(content)
            Pair(file.path, name)
        }
    }

    fun deleteLogFile(name: String) {
        // Deletes only the named file in the directory; a missing file is ignored.
        dir()?.let { File(it, name).delete() }
    }
}
