/*
 * Colours a round image button from colour specs resolved through the themed-view interface:
 * setBackColor fills an oval background and setContentColor tints the icon. The two calls are
 * independent and can come in any order.
 */
package io.channel.plugin.android.view.button

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChannelThemedView

/**
 * A round icon button whose fill and icon colours are given as colour specs.
 */
class ChIconButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), ChannelThemedView {

    /**
     * Each call builds a new drawable, so any earlier background, including one set in layout XML,
     * is replaced.
     */
    fun setBackColor(colorSpec: ColorSpec) {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(getThemedColor(colorSpec))
        }
    }

    /**
     * One colour is used for every state, so pressed or disabled looks the same.
     */
    fun setContentColor(colorSpec: ColorSpec) {
        imageTintList = ColorStateList.valueOf(getThemedColor(colorSpec))
    }
}
