/*
 * Edit text that, when inflated with attributes, reapplies the background, hint color, text color
 * and drawable tint through the themed helpers. After that, code changes these colors only with
 * ColorSpec values. The Int setters for text and background colors are final, deprecated
 * pass-throughs.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatEditText
import com.google.errorprone.annotations.DoNotCall
import io.channel.plugin.android.model.color.ColorSpec

open class ChEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr), ChannelThemedView {
    init {
        if (attrs != null) {
            overrideBackground(this, attrs)
            // Each color is applied only when the helper returns a value. Otherwise the value set
            // by the AppCompat constructor stays.
            getThemedStateColorList(attrs, android.R.attr.textColorHint)?.let(::setHintTextColor)
            getThemedStateColorList(attrs, android.R.attr.textColor)?.let(::setTextColor)
            getThemedColor(attrs, R.attr.drawableTint)?.let(::setDrawableTint)
        }
    }

    fun setTextColor(textColor: ColorSpec) {
        super.setTextColor(getThemedColor(textColor))
    }

    fun setHintTextColor(hintTextColor: ColorSpec) {
        super.setHintTextColor(getThemedColor(hintTextColor))
    }

    /**
     * Tints the start, top, end and bottom drawables present at call time with SRC_IN and skips
     * empty slots. Drawables set later are not tinted, so call this again after replacing them.
     */
    fun setDrawableTint(drawableTintColor: ColorSpec) {
        compoundDrawablesRelative.forEach {
            it?.colorFilter = PorterDuffColorFilter(
                getThemedColor(drawableTintColor), PorterDuff.Mode.SRC_IN
            )
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    @DoNotCall
    @Deprecated(message = "use colorSpec", replaceWith = ReplaceWith("setTextColor(ColorSpec)"))
    final override fun setTextColor(color: Int) {
        super.setTextColor(color)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    @DoNotCall
    @Deprecated(message = "use colorSpec", replaceWith = ReplaceWith("setBackgroundColor(ColorSpec)"))
    final override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }
}
