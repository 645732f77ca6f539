/*
 * RelativeLayout whose background is resolved through ChannelThemedView: init hands the XML
 * attribute set to overrideBackground, and code sets colors through the ColorSpec overload.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.google.errorprone.annotations.DoNotCall
import io.channel.plugin.android.model.color.ColorSpec

open class ChRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ChannelThemedView {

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
     * Final and marked DoNotCall so callers and subclasses move to the ColorSpec overload; it
     * still forwards because overrideBackground applies resolved colors through it.
     */
    @DoNotCall
    final override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }
}
