/*
 * Wraps one inner text field and exposes its hint key, text and error flag as its own properties,
 * each reading and writing the inner field directly with no copy kept here. Taps on the inner
 * field's contents become a click on this view, so callers attach one ordinary click listener to
 * open the chooser.
 */
package io.channel.plugin.android.view.form

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChComponentSelectorFieldBinding
import io.channel.plugin.android.base.view.BaseView

/**
 * A read-only text field that shows a chosen value (or the hint); a tap goes to the click listener, which opens
 * the chooser.
 */
class ChSelectorField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChComponentSelectorFieldBinding>(context, attrs, defStyleAttr) {

    var hintKey: String?
        get() = binding.chTextFieldSelectorField.hintKey
        set(value) {
            binding.chTextFieldSelectorField.hintKey = value
        }

    var text: String?
        get() = binding.chTextFieldSelectorField.text
        set(value) {
            binding.chTextFieldSelectorField.text = value
        }

    /**
     * The value lives only in the inner field, which shows or clears its error look.
     */
    var hasError: Boolean
        get() = binding.chTextFieldSelectorField.hasError
        set(value) {
            binding.chTextFieldSelectorField.hasError = value
        }

    init {
        // This replaces any contents listener the inner field had, so setting that listener
        // elsewhere would cut the link to this view's click.
        binding.chTextFieldSelectorField.onContentsClickListener = { performClick() }
    }

    override fun initBinding() = ChComponentSelectorFieldBinding.inflate(LayoutInflater.from(context), this, true)
}
