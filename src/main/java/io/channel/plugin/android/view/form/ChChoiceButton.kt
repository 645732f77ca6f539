/*
 * Base view for a choice mark with a label: the subclass passes the mark's drawable, which is set
 * on construction, and the selected state of that image follows checked. A click anywhere on the
 * view flips checked first and then hands the new value to onTap, so subclasses see the state
 * after the tap.
 */
package io.channel.plugin.android.view.form

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import com.dordavel.channel.plugin.android.databinding.ChComponentChoiceButtonBinding
import io.channel.plugin.android.base.view.BaseView

/**
 * A mark with a label: the base of [ChCheckBox] and [ChRadioButton]. A tap toggles it and calls [onTap];
 * setting [checked] tells no one.
 */
abstract class ChChoiceButton(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    @DrawableRes icon: Int,
) : BaseView<ChComponentChoiceButtonBinding>(context, attrs, defStyleAttr) {

    var checked = false
        set(value) {
            field = value
            // The image's selected state is what shows the mark as on or off, so both tap and code
            // keep it in step through this setter.
            binding.chImageChoiceButton.isSelected = value
        }

    var text: CharSequence?
        get() = binding.chTextChoiceButton.text
        set(value) {
            binding.chTextChoiceButton.text = value
        }

    init {
        binding.chImageChoiceButton.setImageResource(icon)
        setOnClickListener {
            checked = !checked
            onTap(checked)
        }
    }

    protected abstract fun onTap(checked: Boolean)

    override fun initBinding() = ChComponentChoiceButtonBinding.inflate(LayoutInflater.from(context), this, true)
}
