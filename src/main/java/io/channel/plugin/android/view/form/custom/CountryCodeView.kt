/*
 * Shows a country's flag beside its calling code, written with a leading plus sign, and recolors
 * the code text when enabled or disabled. The flag is fetched remotely by the lowercased country
 * code, and a bundled fallback image is shown if loading fails.
 */
package io.channel.plugin.android.view.form.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewCountryCodeBinding
import com.dordavel.channel.plugin.android.manager.GlideManager

import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.extension.ifTrue
import io.channel.plugin.android.model.color.ColorSpec

internal class CountryCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): BaseView<ChViewCountryCodeBinding>(context, attrs, defStyleAttr) {
    override fun initBinding() =
        ChViewCountryCodeBinding.inflate(LayoutInflater.from(context), this, true)

    fun setCountry(countryCode: String, callingCode: Int) {
        // GlideManager.with may return null. In that case no load starts and the image view keeps
        // whatever flag it showed before.
        GlideManager.with(context)?.load("https://cdn.vendor.example/plugin/images/flags/${countryCode.lowercase()}.png")
            ?.error(R.drawable.ch_fallback_flag)
            ?.into(binding.chImageCountryCode)

        binding.chTextCountryCode.text = "+$callingCode"
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // The color is picked from the enabled flag on each call, so the text follows every
        // setEnabled change.
        binding.chTextCountryCode.setTextColor(
            ColorSpec.Semantic(
                enabled.ifTrue(R.color.ch_txt_black_darkest, R.color.ch_txt_black_darker)
            )
        )
    }
}
