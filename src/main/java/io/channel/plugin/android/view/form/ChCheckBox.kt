package io.channel.plugin.android.view.form

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChComponentChoiceButtonBinding
import io.channel.plugin.android.base.view.BaseView

/**
 * A check mark with a label. A tap toggles it and tells the listener; setting [checked] tells no one.
 */
class ChCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChComponentChoiceButtonBinding>(context, attrs, defStyleAttr) {

    private var onCheckedListener: ((Boolean) -> Unit)? = null

    var checked = false
        set(value) {
            field = value
            binding.chImageChoiceButton.isSelected = value
        }

    var text: CharSequence?
        get() = binding.chTextChoiceButton.text
        set(value) {
            binding.chTextChoiceButton.text = value
        }

    init {
        binding.chImageChoiceButton.setImageResource(R.drawable.ch_check_box)
        setOnClickListener {
            checked = !checked
            onCheckedListener?.invoke(checked)
        }
    }

    override fun initBinding() = ChComponentChoiceButtonBinding.inflate(LayoutInflater.from(context), this, true)

    fun setOnCheckedListener(listener: (Boolean) -> Unit) {
        onCheckedListener = listener
    }
}
