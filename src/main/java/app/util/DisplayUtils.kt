/*
 * Android display and window helpers that act directly on the given context's metrics or window.
 * applyDialogStyle changes the size only when the dialog already has a window.
 */
package app.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.WindowManager
import android.widget.TextView
import androidx.core.widget.TextViewCompat

/**
 * Screen sizes, dialog window sizing and status-bar set-up.
 */
object DisplayUtils {

    /**
     * Scales dp by the display density: 16 dp at density 3 is 48 px.
     */
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** Sizes a shown dialog's window to 85% of the screen width. */
    fun applyDialogStyle(context: Context, dialog: Dialog) {
        val window = dialog.window ?: return
        val params = window.attributes
        // On a 1080-px-wide screen, 1080 × 0.85 = 918 px, truncated toward zero.
        params.width = (getScreenWidth(context) * 0.85f).toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Reassigning attributes is what applies the changed params to the window.
        window.attributes = params
    }

    /** Transparent status bar drawn by the window. */
    fun setStatusBarTransparent(activity: Activity) {
        val window = activity.window
        // statusBarColor takes effect only when the translucent flag is cleared and the window
        // draws the bar background.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    /** Lets the text shrink to fit its view. */
    fun setTextViewAdjust(textView: TextView) {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
    }
}
