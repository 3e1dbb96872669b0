/*
 * Gives every screen one creation and new-intent sequence, page-state checks, and ways to show
 * errors, messages and dialogs. onCreate sets the layout and status bar before the content hooks,
 * and onNewIntent stores the intent before its hooks. Dialogs from handleError, handleApiDialog
 * and showUpdate are listed and dismissed in onDestroy, which also cancels pending snackbar
 * removals. checkAppUpgrade and openUpgrade read the update info saved in the app's preferences.
 */
package com.valtavo.logic.core.pages.base

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Menu
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.page.dialog.ErrorAction
import app.resources.AppDiagnostics
import app.resources.UpdateInfoResponse
import app.util.AppStoreHelper
import app.util.AppVersionHelper
import app.util.DisplayUtils
import app.vpn.client.core.model.ApiDialogModels
import com.norroro.thumb.up.R
import com.valtavo.logic.core.application.ADFreeBaseApplication

/**
 * Base of every screen: content and new-intent hooks, page state, dialogs tied to the page,
 * errors, messages, server dialogs and the update dialog.
 */
abstract class BaseSwipeBackActivity : AppCompatActivity() {

    var swipeBackEnabled: Boolean = true
    private val autoDisposable = AutoDisposable()
    private val dialogs = ArrayList<Dialog>()
    /**
     * Runs the delayed snackbar removals on the main thread; onDestroy drops any that are still
     * pending.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The bar on screen now, so that a new message can replace it.
     */
    private var snackBar: TextView? = null

    /** The layout set as content, or null for a screen without one. */
    open fun getLayoutId(): Int? = null

    // Content hooks, called once from onCreate in this order.
    open fun onInitialize(savedInstanceState: Bundle?) {}
    open fun initFragment(savedInstanceState: Bundle?) {}
    open fun onCreateContent(savedInstanceState: Bundle?) {}
    open fun attachAdFragment(savedInstanceState: Bundle?) {}

    // New-intent hooks, called from onNewIntent in this order.
    open fun onNewIntentReceived(intent: Intent?) {}
    open fun handleNewIntent(intent: Intent?) {}
    open fun onHandleIntent(intent: Intent?) {}

    open fun isSwipeBackEnabled(): Boolean = swipeBackEnabled
    open fun getMenuResId(): Int? = null
    open fun isStatusBarTinted(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        autoDisposable.bindTo(toString(), lifecycle)
        // Content is set before the hooks so they can find its views.
        getLayoutId()?.let { setContentView(it) }
        if (isStatusBarTinted()) {
            DisplayUtils.setStatusBarTransparent(this)
        }
        onInitialize(savedInstanceState)
        initFragment(savedInstanceState)
        onCreateContent(savedInstanceState)
        attachAdFragment(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent() calls return this intent instead of the one that
        // started the page.
        setIntent(intent)
        onNewIntentReceived(intent)
        handleNewIntent(intent)
        onHandleIntent(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // With no menu resource the default behaviour stays; otherwise the menu is inflated, and
        // returning true shows it.
        val menuResId = getMenuResId() ?: return super.onCreateOptionsMenu(menu)
        menuInflater.inflate(menuResId, menu)
        return true
    }

    override fun onDestroy() {
        // Pending removals are dropped first, so none runs on a destroyed page.
        mainHandler.removeCallbacksAndMessages(null)
        for (dialog in dialogs) {
            if (dialog.isShowing) dialog.dismiss()
        }
        dialogs.clear()
        super.onDestroy()
    }

    /** Disposables bound here are disposed when the page is destroyed. */
    fun autoDisposable(): AutoDisposable = autoDisposable

    /** The dialog is dismissed when the page is destroyed. */
    fun addDialog(dialog: Dialog) {
        // Dialogs added here stay listed until onDestroy, even after the user closes them.
        dialogs.add(dialog)
    }

    fun isAlive(): Boolean = !isFinishing && !isDestroyed

    /**
     * STARTED or later means the page is on screen, though perhaps not in front.
     */
    fun isPageVisible(): Boolean = isAlive() && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    fun isPageActive(): Boolean = isAlive() && lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)

    /**
     * Shows an error: a retry dialog when an action is given, else a message. Returns whether
     * anything was shown.
     */
    open fun handleError(
        error: Throwable,
        showMessage: Boolean = true,
        text: String? = null,
        action: ErrorAction? = null
    ): Boolean {
        AppDiagnostics.log("page error on $localClassName", error)
        // A finishing or destroyed page shows nothing and returns false.
        if (!showMessage || !isAlive()) return false
        // Fallbacks in order: the given text, then a non-empty error message, then the
        // unknown-error string, so an IOException("") with no text shows the unknown-error string.
        val message = text ?: error.message?.takeIf { it.isNotEmpty() } ?: getString(R.string.have_unkonw_error)
        if (action == null) {
            // Without an action, the error becomes a red warning snackbar with the default
            // duration.
            handleMessage(message, null, true)
            return true
        }
        // Not cancelable, so neither back nor an outside tap closes it; the user must pick retry
        // or cancel.
        val dialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title_error))
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.dialog_btn_retry)) { d, _ ->
                d.dismiss()
                action.onRetry()
            }
            .setNegativeButton(getString(R.string.dialog_btn_cancel), null)
            .create()
        // Registered so that onDestroy dismisses it if the page dies while it is open.
        addDialog(dialog)
        dialog.show()
        DisplayUtils.applyDialogStyle(this, dialog)
        return true
    }

    /**
     * A snackbar: a bar at the bottom of the page with the text, for durationMs (2.75 s by
     * default, a long Snackbar). Warnings are red.
     */
    open fun handleMessage(message: String?, durationMs: Int? = null, isWarning: Boolean = false) {
        if (message.isNullOrEmpty() || !isAlive()) return
        val content = findViewById<FrameLayout>(android.R.id.content) ?: return
        // Only one bar at a time: the previous one goes at once.
        snackBar?.let { content.removeView(it) }
        val bar = TextView(this)
        bar.text = message
        bar.setTextColor(Color.WHITE)
        bar.setBackgroundColor(if (isWarning) Color.rgb(0xC6, 0x28, 0x28) else Color.rgb(0x32, 0x32, 0x32))
        val pad = DisplayUtils.dpToPx(this, 14f).toInt()
        bar.setPadding(pad, pad, pad, pad)
        content.addView(
            bar,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        )
        snackBar = bar
        mainHandler.postDelayed({
            content.removeView(bar)
            // The reference is cleared only if no newer bar replaced this one: with bar A at 0 ms
            // and bar B at 1000 ms, A's removal at 2750 ms leaves snackBar pointing at B.
            if (snackBar === bar) snackBar = null
        }, (durationMs ?: 2750).toLong())
    }

    /** A dialog the server described in an answer. */
    open fun handleApiDialog(apiDialogInfo: ApiDialogModels.ApiDialogInfo) {
        if (!isAlive()) return
        // Only a null title falls back to the tip title, and this dialog stays cancelable, unlike
        // the error and update dialogs.
        val dialog = AlertDialog.Builder(this)
            .setTitle(apiDialogInfo.title ?: getString(R.string.dialog_title_tip))
            .setMessage(apiDialogInfo.content)
            .setPositiveButton(getString(R.string.dialog_btn_ok)) { d, _ -> d.dismiss() }
            .create()
        addDialog(dialog)
        dialog.show()
        DisplayUtils.applyDialogStyle(this, dialog)
    }

    fun showToast(tip: String, durationMs: Int? = null, recordLog: Boolean = false) {
        if (recordLog) AppDiagnostics.log("toast: $tip")
        // Toast has only two lengths: above 2000 ms gives LENGTH_LONG, so 2750 is long, while 2000
        // or null is short.
        val length = if (durationMs != null && durationMs > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        Toast.makeText(this, tip, length).show()
    }

    /** The API asked for a newer version. */
    /** The update dialog: "update" opens the download link. */
    open fun showUpdate(updateInfo: UpdateInfoResponse) {
        if (!isAlive()) return
        // Title and text fall back when null or empty; the dialog is not cancelable, so only
        // update or later closes it.
        val dialog = AlertDialog.Builder(this)
            .setTitle(updateInfo.title?.takeIf { it.isNotEmpty() } ?: getString(R.string.dialog_title_tip))
            .setMessage(updateInfo.desc?.takeIf { it.isNotEmpty() } ?: getString(R.string.dialog_need_upgrade_desc))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.dialog_btn_update)) { d, _ ->
                d.dismiss()
                AppStoreHelper.openStoreLink(this, updateInfo.downloadUrl)
            }
            .setNegativeButton(getString(R.string.dialog_btn_update_later), null)
            .create()
        addDialog(dialog)
        dialog.show()
        DisplayUtils.applyDialogStyle(this, dialog)
    }

    /** Shows the stored update when it is newer than this version. */
    fun checkAppUpgrade() {
        val info = storedUpdate() ?: return
        // Shown only when the stored version is higher, so info for this version or an older one
        // stays silent.
        if (AppVersionHelper.isVersionHigher(info.version, AppVersionHelper.versionName(this))) {
            showUpdate(info)
        }
    }

    /** Opens the stored update's link, or this app's store page when none is stored. */
    fun openUpgrade() {
        val info = storedUpdate()
        // An empty download link counts as none and falls back to rateApp.
        if (info != null && info.downloadUrl.isNotEmpty()) {
            AppStoreHelper.openStoreLink(this, info.downloadUrl)
        } else {
            AppStoreHelper.rateApp(this)
        }
    }

    private fun storedUpdate(): UpdateInfoResponse? =
        UpdateInfoResponse.fromJson(ADFreeBaseApplication.getPreferences().decodeString("app_version_updateInfo_v2", null))
}
