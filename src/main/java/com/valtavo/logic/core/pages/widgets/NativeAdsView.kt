/*
 * A LinearLayout with the three standard view constructors and no behavior of its own.
 */
package com.valtavo.logic.core.pages.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class NativeAdsView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )
}
