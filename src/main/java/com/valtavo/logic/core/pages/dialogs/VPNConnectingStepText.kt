/*
 * Shows one step of a connection progress list as a single row: an icon or a spinner, followed by
 * a text. Every constructor calls initViews, which inflates the row, keeps its three children in
 * childViews, tints the spinner and starts in SHOW. setContent fills the icon and the text and
 * then applies a status. setStatus alone decides whether the icon or the spinner is visible and
 * which text color is used.
 */
package com.valtavo.logic.core.pages.dialogs

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import module.impl.app.core.ColorRes
import app.resources.IdRes
import app.resources.LayoutRes

class VPNConnectingStepText : LinearLayout {

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    /**
     * The layout is inflated with a null parent, so the XML root's layout_* attributes are
     * dropped; that is why the params are set by hand before addView.
     */
    fun initViews(context: Context) {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = layoutInflater.inflate(LayoutRes.layout_vpn_connecting_step_text, null).apply {
            // The children are looked up on the freshly inflated root, before it is attached to
            // this view.
            childViews = ChildViews(
                iv_step_icon = findViewById(IdRes.iv_step_icon),
                pb_step_progress = findViewById(IdRes.pb_step_progress),
                tv_step_text = findViewById(IdRes.tv_step_text)
            )
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        addView(root)

        // 设置进度条颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            childViews?.pb_step_progress?.indeterminateDrawable?.colorFilter = BlendModeColorFilter(
                ContextCompat.getColor(context, ColorRes.vpn_connecting_dialog_step_text_font_color),
                BlendMode.SRC_ATOP
            )
        } else {
            childViews?.pb_step_progress?.indeterminateDrawable?.setColorFilter(
                ContextCompat.getColor(context, ColorRes.vpn_connecting_dialog_step_text_font_color),
                PorterDuff.Mode.SRC_ATOP
            )
        }
        // The initial state shows the icon and hides the spinner.
        setStatus(StepStatus.SHOW)
    }

    /**
     * The content is set before the status, so a PROGRESS status hides the icon that was just set.
     */
    fun setContent(statusTypes: StepStatus, imageResId: Int, text: String) {
        childViews?.iv_step_icon?.setImageResource(imageResId)
        childViews?.tv_step_text?.text = text
        setStatus(statusTypes)
    }

    /**
     * HIDING only sets the whole row to GONE and leaves the children's visibility and text color
     * as they were. A later SHOW or PROGRESS resets all three.
     */
    fun setStatus(statusTypes: StepStatus) {
        when (statusTypes) {
            StepStatus.HIDING -> {
                visibility = View.GONE
            }
            StepStatus.SHOW -> {
                visibility = View.VISIBLE
                childViews?.iv_step_icon?.visibility = View.VISIBLE
                childViews?.pb_step_progress?.visibility = View.GONE
                childViews?.tv_step_text?.setTextColor(
                    ContextCompat.getColor(context, ColorRes.vpn_connecting_dialog_step_text_font_color))
            }
            StepStatus.PROGRESS -> {
                visibility = View.VISIBLE
                childViews?.iv_step_icon?.visibility = View.GONE
                childViews?.pb_step_progress?.visibility = View.VISIBLE
                childViews?.tv_step_text?.setTextColor(
                    ContextCompat.getColor(context, ColorRes.vpn_connecting_dialog_step_text_font_loading_color))
            }
        }
    }

    /**
     * This is null until initViews assigns it, which is why every access goes through ?. chains.
     */
    var childViews: ChildViews? = null

    data class ChildViews(
        val iv_step_icon: ImageView,
        val pb_step_progress: ProgressBar,
        val tv_step_text: TextView,
    )

    enum class StepStatus {
        HIDING, PROGRESS, SHOW
    }
}
