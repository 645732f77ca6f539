/*
 * Banner view that inflates its layout into itself and exposes only the description text and the
 * button click, so callers never touch the binding directly.
 */
package io.channel.plugin.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChLayoutBannerBinding
import io.channel.plugin.android.base.view.BaseView

class ChBanner @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChLayoutBannerBinding>(context, attributeSet, defStyleAttr) {

    override fun initBinding(): ChLayoutBannerBinding {
        // attachToRoot is true, so the inflated layout becomes this view's child at once.
        return ChLayoutBannerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setDescription(description: CharSequence) {
        binding.chTextBannerDescription.text = description
    }

    fun getDescription(): CharSequence {
        return binding.chTextBannerDescription.text
    }

    fun setOnButtonClickListener(listener: OnClickListener) {
        // Setting a listener replaces any earlier one on the button.
        binding.chButtonBanner.setOnClickListener(listener)
    }
}
