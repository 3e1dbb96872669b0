/*
 * Forwards an agent error to the given emitter as onError, then calls onComplete on it.
 */
package app.api.account

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.functions.Consumer

internal class ErrorConsumer(private val emitter: ObservableEmitter<*>) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        this.emitter.onError(t)
        this.emitter.onComplete()
    }
}
