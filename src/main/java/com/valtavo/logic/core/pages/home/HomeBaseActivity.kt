/*
 * Narrows the base page's hooks for the home screen. onInitialize and onNewIntentReceived are
 * sealed and forward to onInit, onCreateRight and onHandleNewIntent, and a flag can hide the
 * options menu.
 */
package com.valtavo.logic.core.pages.home

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.Lifecycle
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * The home screen's host: onInit then onCreateRight at creation, onHandleNewIntent for later
 * intents, an options menu that can be switched off.
 */
abstract class HomeBaseActivity : BaseSwipeBackActivity() {

    /** Work tied to the home page, disposed when it is destroyed. */
    val disposables = CompositeDisposable()
    private var optionEnabled = true

    open fun onInit(savedInstanceState: Bundle?) {}

    /** Runs right after onInit. */
    open fun onCreateRight() {}

    open fun onHandleNewIntent(intent: Intent?) {}

    final override fun onInitialize(savedInstanceState: Bundle?) {
        onInit(savedInstanceState)
        onCreateRight()
    }

    final override fun onNewIntentReceived(intent: Intent?) {
        onHandleNewIntent(intent)
    }

    fun setOptionEnabled(enabled: Boolean) {
        optionEnabled = enabled
        // invalidateOptionsMenu makes the system call onCreateOptionsMenu again, which applies the
        // new flag.
        invalidateOptionsMenu()
    }

    /**
     * When disabled it returns false, so no menu shows, and it short-circuits before super
     * inflates anything.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean = optionEnabled && super.onCreateOptionsMenu(menu)

    /**
     * RESUMED or later: the page is in front and taking input.
     */
    fun isForeground(): Boolean = isAlive() && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
