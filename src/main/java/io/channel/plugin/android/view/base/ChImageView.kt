/*
 * Image view that applies its XML tint and background through the themed helpers at construction
 * and offers a ColorSpec tint setter. Two tint paths coexist: XML uses the image tint list, while
 * the public setter uses a color filter.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatImageView
import com.google.errorprone.annotations.DoNotCall
import io.channel.plugin.android.model.color.ColorSpec

open class ChImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), ChannelThemedView {
    init {
        if (attrs != null) {
            // The reference resolves to whichever setTint overload accepts the helper's result.
            getThemedStateColorList(attrs, R.attr.tint)?.let(::setTint)
            overrideBackground(this, attrs)
        }
    }

    fun setTint(colorSpec: ColorSpec?) {
        // Null clears only the color filter, so a tint list applied from XML stays in effect.
        colorSpec ?: run { super.setColorFilter(null); return }

        super.setColorFilter(getThemedColor(colorSpec), PorterDuff.Mode.SRC_IN)
    }

    private fun setTint(colorStateList: ColorStateList?) {
        colorStateList ?: run { super.setImageTintList(null); return }

        super.setImageTintList(colorStateList)
        super.setImageTintMode(PorterDuff.Mode.SRC_IN)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    @DoNotCall
    @Deprecated(message = "use colorSpec", replaceWith = ReplaceWith("setBackgroundColor(ColorSpec)"))
    final override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }
}
