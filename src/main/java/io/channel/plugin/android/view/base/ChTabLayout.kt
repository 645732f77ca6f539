/*
 * TabLayout whose selected-tab indicator color goes through ChannelThemedView: init turns the
 * tabIndicatorColor attribute into a ColorSpec.Semantic and passes it to the ColorSpec overload,
 * which resolves it against the themed context.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.R
import com.google.android.material.tabs.TabLayout
import io.channel.plugin.android.model.color.ColorSpec

class ChTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr),
    ChannelThemedView {

    init {
        if (attrs != null) {
            // Only the resource id is kept at this point; the color value is looked up when the
            // overload resolves the spec.
            getThemedColor(this, attrs, R.attr.tabIndicatorColor)?.let { color ->
                setSelectedTabIndicatorColor(color)
            }
        }
    }

    fun setSelectedTabIndicatorColor(colorSpec: ColorSpec) {
        super.setSelectedTabIndicatorColor(getThemedColor(this, colorSpec))
    }

    @Deprecated(
        "use colorSpec",
        ReplaceWith("setSelectedTabIndicatorColor(ColorSpec)")
    )
    /**
     * Unlike the int setters in ChView and ChRelativeLayout, this one is neither final nor
     * DoNotCall; it only forwards.
     */
    override fun setSelectedTabIndicatorColor(color: Int) {
        super.setSelectedTabIndicatorColor(color)
    }
}
