/*
 * Adds a disposable to a CompositeDisposable so it ends when the container is disposed.
 */
package app.vpn.rx

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

object DisposableUtils {
    /** Hands [disposable] to [container], which disposes it with the rest. */
    fun addTo(disposable: Disposable, container: CompositeDisposable) {
        container.add(disposable)
    }
}
