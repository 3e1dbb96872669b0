/*
 * Dumps the logcat main and crash buffers, keeping only error lines from main and every crash
 * line, then reports both texts to Crashlytics and clears logcat. All of this runs inside one
 * Observable.create, subscribed on the IO scheduler and observed on the main thread. Crash text is
 * uploaded only when the stored auto_log_id contains shell_log or the request is forced. In that
 * case it is encoded, saved to a file and sent through the service locator's LogFileUploadUseCase
 * under the name shell_log, and the saved file is deleted afterwards. Every path ends with one
 * empty LogUploadResult or with an error.
 */
package account.usecase

import android.text.TextUtils
import app.ads.ServiceLocator
import app.ixbevan.AccountRepository
import app.resources.AppDiagnostics
import app.vpn.client.core.util.LogReporter
import com.google.common.base.Strings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * 日志采集与上报用例。
 * 采集 logcat main 缓冲区中的错误行和 crash 缓冲区日志并写入日志报告；
 * 崩溃日志非空且 auto_log_id 含 shell_log（或强制模式 force）时，
 * 编码后交给 [LogFileUploadUseCase] 以 shell_log 名称提交。
 */
class LogcatUploadUseCase {

    /**
     * force skips the empty-log shortcut and makes the upload happen even without shell_log in
     * auto_log_id, adding a test marker when there is no crash text.
     */
    class LogUploadRequest(val force: Boolean = false)

    /**
     * Carries no data; receiving one only means the run finished.
     */
    class LogUploadResult

    fun execute(requestValue: LogUploadRequest): Observable<LogUploadResult> {
        return Observable.create<LogUploadResult> { emitter ->
            // 采集 logcat 和崩溃日志
            val stringBuffer = StringBuilder()
            // Holds the crash buffer output, which is the only text that can be uploaded.
            val stringBuffer2 = StringBuilder()
            // Both handles stay null until their output has been fully read, so finally destroys
            // only processes that were registered.
            var logcatP: Process? = null
            var logcatCrashP: Process? = null

            try {
                // With -d, logcat dumps what is buffered and exits instead of following, so the
                // read loop below ends at end of stream.
                val mainProcess = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-b", "main", "-v", "time"))
                mainProcess?.inputStream?.use {
                    InputStreamReader(mainProcess.inputStream).use { reader ->
                        BufferedReader(reader).use { bufferedReader ->
                            while (true) {
                                val line = bufferedReader.readLine() ?: break
                                // Only error lines are kept: in the time format the priority ("E/",
                                // matched ignoring case) follows the date and time. All other
                                // main-buffer lines are dropped.
                                if (line.substringAfter(' ').substringAfter(' ').startsWith("e/", true)) {
                                    stringBuffer.append(line + "\n")
                                }
                            }
                            // waitFor is called only after all output has been consumed, so the
                            // process cannot stall on a full pipe.
                            mainProcess.waitFor()
                        }
                    }
                }
                // 进程只在读取结束后登记，由 finally 统一销毁
                logcatP = mainProcess

                // Every line of the crash buffer is kept unfiltered.
                val crashProcess = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-b", "crash", "-v", "time"))
                crashProcess?.inputStream?.use {
                    InputStreamReader(crashProcess.inputStream).use { reader ->
                        BufferedReader(reader).use { bufferedReader ->
                            while (true) {
                                val line = bufferedReader.readLine() ?: break
                                stringBuffer2.append(line + "\n")
                            }
                            crashProcess.waitFor()
                        }
                    }
                }
                logcatCrashP = crashProcess
            } catch (e: IOException) {
            } finally {
                // If the crash exec throws an IOException, the main process has already been
                // registered and is still destroyed here, and the main text read so far is kept.
                logcatP?.destroy()
                logcatCrashP?.destroy()
            }

            // Neither buffer produced any text (and no force), so one result is emitted with
            // nothing written and nothing uploaded.
            if (!requestValue.force && TextUtils.isEmpty(stringBuffer) && TextUtils.isEmpty(stringBuffer2)) {
                emitter.onNext(LogUploadResult())
                emitter.onComplete()
            } else {
                // 写入日志报告
                try {
                    // Example: force false, two error lines in main and an empty crash buffer
                    // means this message is logged, recordException is skipped, logcat is cleared,
                    // and no upload happens because the crash text is empty.
                    val logMsg = "Main: $stringBuffer \n Crash: $stringBuffer2"
                    LogReporter.prepare()
                    FirebaseCrashlytics.getInstance().log(logMsg)
                    if (stringBuffer2.isNotEmpty()) {
                        // Recorded as a non-fatal exception only when crash text exists;
                        // main-buffer errors alone are logged without a recorded exception.
                        FirebaseCrashlytics.getInstance().recordException(Throwable(logMsg))
                    }
                } catch (e: Exception) {
                }

                try {
                    // Clearing the buffers after reporting means the next run does not report the
                    // same lines again; failures here are ignored.
                    Runtime.getRuntime().exec("logcat -c").apply { waitFor(); destroy() }
                } catch (e: Exception) {
                }

                // 判断是否需要上传
                val autoLogId = ADFreeBaseApplication.getPreferences().getString("auto_log_id", "")
                // The marker gives a forced run something to upload when the crash buffer was
                // empty.
                if (requestValue.force && stringBuffer2.isEmpty()) {
                    stringBuffer2.append(
                        "JobShellCatchError for test: GID=" + ADFreeBaseApplication.getInstance().getGid() + " RID=" + ADFreeBaseApplication.getInstance().getRid()
                    )
                }

                // autoLogId falls back to the empty string, so without the preference only force
                // can start an upload.
                if (stringBuffer2.isNotEmpty() &&
                    (autoLogId?.contains("shell_log") == true || requestValue.force)
                ) {
                    // 上传崩溃日志
                    var logFileName = ""

                    // The steps run in order: encode, save to file, upload. Each step starts only
                    // when the previous one emits.
                    AccountRepository.encodeLog(stringBuffer2.toString())
                        .flatMap { AppDiagnostics.saveLogFile(it) }
                        .flatMap { uploadPath ->
                            logFileName = uploadPath.second
                            // uploadPath.first goes to the upload request, while uploadPath.second
                            // is the file name kept for deletion.
                            ServiceLocator.getInstance().logFileUploadUseCase
                                .execute(LogFileUploadUseCase.UploadRequest(uploadPath.first, "shell_log"))
                        }
                        .doOnNext {
                            // The file name is set only once saveLogFile has produced a path, so a
                            // failure during encoding leaves it empty and nothing is deleted.
                            if (!Strings.isNullOrEmpty(logFileName)) {
                                AppDiagnostics.deleteLogFile(logFileName)
                            }
                        }
                        .doOnError {
                            // Cleanup also runs on failure, so a saved file is removed whether the
                            // upload succeeds or not.
                            if (!Strings.isNullOrEmpty(logFileName)) {
                                AppDiagnostics.deleteLogFile(logFileName)
                            }
                        }
                        .subscribe({
                            emitter.onNext(LogUploadResult())
                            emitter.onComplete()
                        }, {
                            // Upload errors reach the caller; the onComplete after it is ignored
                            // by the terminated emitter.
                            emitter.onError(it)
                            emitter.onComplete()
                        })
                } else {
                    emitter.onNext(LogUploadResult())
                    emitter.onComplete()
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .doOnNext { }
            .doOnError { }
    }
}
