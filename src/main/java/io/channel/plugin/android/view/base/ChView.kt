/*
 * Plain View with the same themed background handling as ChRelativeLayout: init applies the XML
 * background through overrideBackground, and colors are set as ColorSpec.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.errorprone.annotations.DoNotCall
import io.channel.plugin.android.model.color.ColorSpec

open class ChView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ChannelThemedView {

    init {
        overrideBackground(this, attrs)
    }

    fun setBackgroundColor(colorSpec: ColorSpec) {
        super.setBackgroundColor(getThemedColor(this, colorSpec))
    }

    @Deprecated(
        "use colorSpec",
        ReplaceWith("setBackgroundColor(ColorSpec)")
    )
    /**
     * Blocked for callers and subclasses, yet it still forwards, because overrideBackground sets
     * resolved colors through it.
     */
    @DoNotCall
    final override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }
}
