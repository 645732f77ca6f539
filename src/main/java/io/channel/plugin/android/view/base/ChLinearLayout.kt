/*
 * LinearLayout that applies its XML background through the themed helpers when constructed and
 * accepts background colors only as ColorSpec. The Int setter is kept as a final, deprecated
 * pass-through.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.google.errorprone.annotations.DoNotCall
import io.channel.plugin.android.model.color.ColorSpec

open class ChLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ChannelThemedView {
    init {
        if (attrs != null) {
            overrideBackground(this, attrs)
        }
    }

    /**
     * Goes straight to LinearLayout's setter, so the deprecated override here is never involved.
     */
    fun setBackgroundColor(colorSpec: ColorSpec) {
        super.setBackgroundColor(getThemedColor(colorSpec))
    }

    @Suppress("OVERRIDE_DEPRECATION")
    @DoNotCall
    @Deprecated(message = "use colorSpec", replaceWith = ReplaceWith("setBackgroundColor(ColorSpec)"))
    final override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }
}
