/*
 * A ChTextView with a setter that puts a drawable at its right edge; its default style is the
 * platform text view style.
 */
package com.dordavel.channel.plugin.android.component.bezier

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.dordavel.channel.plugin.android.view.textview.ChTextView

/**
 * A text button with an optional icon on its right.
 */
class BezierButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : ChTextView(context, attrs, defStyleAttr) {

    fun setRightIcon(@DrawableRes iconResId: Int) {
        // Replaces every compound drawable: left, top and bottom become null, and the icon keeps
        // its intrinsic size. It uses the absolute right side, not end, so it does not flip in
        // right-to-left layouts.
        setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, iconResId), null)
    }
}
