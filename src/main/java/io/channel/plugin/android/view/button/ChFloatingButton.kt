/*
 * Inflates the floating-button layout into this view through BaseView's binding hook and adds no
 * state or behavior of its own.
 */
package io.channel.plugin.android.view.button

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import com.dordavel.channel.plugin.android.databinding.ChLayoutFloatingButtonBinding

import io.channel.plugin.android.base.view.BaseView

internal class ChFloatingButton  @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseView<ChLayoutFloatingButtonBinding>(context, attributeSet, defStyleAttr) {
    override fun initBinding(): ChLayoutFloatingButtonBinding {
        // Passing true attaches the inflated layout directly to this view.
        return ChLayoutFloatingButtonBinding.inflate(LayoutInflater.from(context), this, true)
    }
}
