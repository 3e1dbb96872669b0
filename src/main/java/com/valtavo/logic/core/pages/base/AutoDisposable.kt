/*
 * Collects Rx disposables and disposes them when the bound Lifecycle reaches ON_DESTROY. bindTo
 * must run before addDisposable, which otherwise throws. unbindTo only stops listening, so
 * disposables added earlier are then no longer disposed automatically.
 */
package com.valtavo.logic.core.pages.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import app.resources.AppLog

class AutoDisposable : LifecycleObserver {
    private lateinit var mCompositeDisposable: CompositeDisposable
    /**
     * Used only in log messages.
     */
    private var ownerTag = ""

    /**
     * @param ownerTag 当前绑定者的标记
     */
    fun bindTo(ownerTag: String, lifecycle: Lifecycle) {
        AppLog.log("AutoDisposable", "AutoDisposable bindTo: ownerTag=$ownerTag")
        this.ownerTag = ownerTag
        // Only the first bindTo registers and creates the composite; later calls just update the
        // tag, even with a different lifecycle.
        if (!::mCompositeDisposable.isInitialized) {
            lifecycle.removeObserver(this)
            lifecycle.addObserver(this)
            mCompositeDisposable = CompositeDisposable()
        }
    }

    /**
     * @param ownerTag 当前绑定者的标记
     */
    fun unbindTo(ownerTag: String, lifecycle: Lifecycle) {
        AppLog.log("AutoDisposable", "AutoDisposable unbindTo: ownerTag=$ownerTag")
        this.ownerTag = ownerTag
        if (::mCompositeDisposable.isInitialized) {
            lifecycle.removeObserver(this)
        }
    }

    fun addDisposable(disposable: Disposable) {
        if (!::mCompositeDisposable.isInitialized) {
            throw IllegalStateException("must bind AutoDisposable to a Lifecycle first")
        }
        mCompositeDisposable.add(disposable)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        AppLog.log("AutoDisposable", "AutoDisposable dispose while receive onDestroy: ownerTag=$ownerTag")
        // After dispose, any disposable later passed to addDisposable is disposed at once rather
        // than kept.
        mCompositeDisposable.dispose()
        mCompositeDisposable.clear()
    }
}
