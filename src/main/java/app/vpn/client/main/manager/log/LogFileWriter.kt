/*
 * Defers the write until subscription and runs it on the IO scheduler. Nothing is written if the
 * Observable is never subscribed.
 */
package app.vpn.client.main.manager.log

import app.resources.AppDiagnostics
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

object LogFileWriter {
    /** Appends the line to the diagnostics log off the calling thread; emits the bytes written. */
    fun write(line: String): Observable<ByteArray> {
        return Observable.fromCallable {
            AppDiagnostics.writeLog(line)
            // The emitted bytes are the line's UTF-8 encoding, not read back from the file.
            line.toByteArray(Charsets.UTF_8)
        }.subscribeOn(Schedulers.io())
    }
}
