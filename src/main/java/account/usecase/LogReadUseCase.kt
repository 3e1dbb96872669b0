/*
 * Reads the diagnostics log on the io scheduler and delivers it on the Android main thread as a
 * ReadResult. A null or empty log, as judged by TextUtils.isEmpty, becomes an error instead of a
 * result, so ReadResult.log is never empty.
 */
package account.usecase

import android.text.TextUtils
import app.resources.AppDiagnostics
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers

class LogReadUseCase {

    fun loadLog(requestValue: ReadRequest): Observable<ReadResult> {
        return Observable.create(ObservableOnSubscribe<ReadResult> { emitter ->
            val log = AppDiagnostics.readLog()
            if (!TextUtils.isEmpty(log)) {
                emitter.onNext(ReadResult(log))
                emitter.onComplete()
            } else {
                emitter.onError(Exception("readLog is empty"))
                emitter.onComplete()
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> }
            .doOnNext { r -> }
            .doOnError { e -> }
    }

    /**
     * Carries no fields; loadLog does not read it.
     */
    class ReadRequest

    class ReadResult(val log: String)
}
