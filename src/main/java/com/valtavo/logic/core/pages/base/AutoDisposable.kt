package com.valtavo.logic.core.pages.base

import k.p.i
import k.p.m_2
import k.p.v_2
import o.d.c0.c.a
import o.d.c0.c.c
import q.h
import sdk.vpn.free.core.util.AppLog

class AutoDisposable : m_2 {
    private lateinit var mCompositeDisposable: a
    private var ownerTag = ""

    /**
     * @param ownerTag 当前绑定者的标记
     */
    fun bindTo(ownerTag: String, lifecycle: i) {
        AppLog.log("AutoDisposable", "AutoDisposable bindTo: ownerTag=$ownerTag")
        this.ownerTag = ownerTag
        // Only the first bind creates the container. Later calls just replace ownerTag.
        if (!::mCompositeDisposable.isInitialized) {
            lifecycle.c(this)
            lifecycle.a(this)
            mCompositeDisposable = a()
        }
    }

    /**
     * @param ownerTag 当前绑定者的标记
     */
    fun unbindTo(ownerTag: String, lifecycle: i) {
        AppLog.log("AutoDisposable", "AutoDisposable unbindTo: ownerTag=$ownerTag")
        this.ownerTag = ownerTag
        if (!::mCompositeDisposable.isInitialized) {
            lifecycle.c(this)
        }
    }

    fun addDisposable(disposable: c) {
        if (!::mCompositeDisposable.isInitialized) {
            // Disposables added before bindTo are rejected rather than silently left undisposed.
            throw h("must bind AutoDisposable to a Lifecycle first")
        }
        mCompositeDisposable.b(disposable)
    }

    /**
     * Requires a prior bindTo. Without it, reading the lateinit field throws.
     */
    @v_2(i.b.ON_DESTROY)
    fun onDestroy() {
        AppLog.log("AutoDisposable", "AutoDisposable dispose while receive onDestroy: ownerTag=$ownerTag")
        mCompositeDisposable.g()
        mCompositeDisposable.d()
    }
}
