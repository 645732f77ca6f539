package io.channel.plugin.android.view.form

import android.content.Context
import android.util.AttributeSet
import com.dordavel.channel.plugin.android.R

/**
 * A radio mark with a label. A tap turns it on or off and tells the listener; setting [checked] tells no one.
 */
class ChRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ChChoiceButton(context, attrs, defStyleAttr, R.drawable.ch_radio_button) {

    private var onCheckedListener: ((ChRadioButton, Boolean) -> Unit)? = null

    /**
     * Passes this button with the new state, so one listener can tell a group's buttons apart. A
     * tap can also turn it off.
     */
    override fun onTap(checked: Boolean) {
        onCheckedListener?.invoke(this, checked)
    }

    fun setOnCheckedListener(listener: (ChRadioButton, Boolean) -> Unit) {
        onCheckedListener = listener
    }
}
