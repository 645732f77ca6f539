/*
 * Progress bar that re-applies its progressDrawable, progressTint and progressBackgroundTint XML
 * attributes in init, after the ProgressBar constructor has run, loading each through the themed
 * lookups of ChannelThemedView.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import io.channel.plugin.android.model.resource.DrawableResourceId

class ChProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr), ChannelThemedView {

    init {
        // Without an attribute set nothing is replaced. The drawable is only swapped when the
        // attribute points at a drawable resource, while both tints take any resource kind and
        // load its id as a color state list.
        attrs?.let {
            (getThemedResourceIdFrom(this, it, android.R.attr.progressDrawable) as? DrawableResourceId)?.let { progressDrawableResId ->
                this@ChProgressBar.progressDrawable = getThemedDrawable(this@ChProgressBar, progressDrawableResId.resId)
            }

            getThemedResourceIdFrom(this, it, android.R.attr.progressTint)?.let { progressTintResId ->
                this@ChProgressBar.progressTintList = getThemedStateColorList(this@ChProgressBar, progressTintResId.resId)
            }

            getThemedResourceIdFrom(this, it, android.R.attr.progressBackgroundTint)?.let { progressBackgroundTintResId ->
                this@ChProgressBar.progressBackgroundTintList = getThemedStateColorList(this@ChProgressBar, progressBackgroundTintResId.resId)
            }
        }
    }
}
