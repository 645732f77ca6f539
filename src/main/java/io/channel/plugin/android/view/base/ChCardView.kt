/*
 * Card view that reads its foreground and card background from the XML attributes through the
 * themed helpers when it is built. Its color setters take a ColorSpec, which getThemedColor turns
 * into a plain color before it reaches CardView. The raw Int setters remain only as final,
 * deprecated DoNotCall pass-throughs, so colors set through them skip theme resolution.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.R
import androidx.cardview.widget.CardView
import com.google.errorprone.annotations.DoNotCall
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.resource.DrawableResourceId
import io.channel.plugin.android.model.resource.ResourceId

open class ChCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr), ChannelThemedView {
    init {
        overrideColors(attrs)
    }

    /**
     * With no attributes, nothing is applied. When attributes exist, the card background is always
     * replaced: a missing cardBackgroundColor falls back to ColorSpec.TRANSPARENT rather than
     * keeping CardView's default.
     */
    private fun overrideColors(attributeSet: AttributeSet?) {
        attributeSet ?: return

        setForeground(getThemedResourceIdFrom(attributeSet, android.R.attr.foreground))
        (getThemedColor(attributeSet, R.attr.cardBackgroundColor) ?: ColorSpec.TRANSPARENT).let {
            setCardBackgroundColor(it)
        }
    }

    /**
     * Only drawable resources reach the platform foreground. Other resource kinds and null leave
     * it unchanged.
     */
    private fun setForeground(resourceId: ResourceId?) {
        when (resourceId) {
            is DrawableResourceId ->super.setForeground(getThemedDrawable(resourceId.resId))
            else -> { /* foreground doesn't support mipmap,color,string */ }
        }
    }

    fun setCardBackgroundColor(colorSpec: ColorSpec) {
        super.setCardBackgroundColor(getThemedColor(colorSpec))
    }

    fun setBackgroundColor(colorSpec: ColorSpec) {
        super.setBackgroundColor(getThemedColor(colorSpec))
    }

    @Suppress("OVERRIDE_DEPRECATION")
    @DoNotCall
    @Deprecated(message = "use colorSpec", replaceWith = ReplaceWith("setCardBackgroundColor(ColorSpec)"))
    final override fun setCardBackgroundColor(color: Int) {
        super.setCardBackgroundColor(color)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    @DoNotCall
    @Deprecated(message = "use colorSpec", replaceWith = ReplaceWith("setBackgroundColor(ColorSpec)"))
    final override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }
}
