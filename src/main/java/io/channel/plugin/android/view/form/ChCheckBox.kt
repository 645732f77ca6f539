package io.channel.plugin.android.view.form

import android.content.Context
import android.util.AttributeSet
import com.dordavel.channel.plugin.android.R

/**
 * A check mark with a label. A tap toggles it and tells the listener; setting [checked] tells no one.
 */
class ChCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ChChoiceButton(context, attrs, defStyleAttr, R.drawable.ch_check_box) {

    /**
     * Only one listener is kept; setting another replaces it.
     */
    private var onCheckedListener: ((Boolean) -> Unit)? = null

    /**
     * Gets the state after the toggle.
     */
    override fun onTap(checked: Boolean) {
        onCheckedListener?.invoke(checked)
    }

    fun setOnCheckedListener(listener: (Boolean) -> Unit) {
        onCheckedListener = listener
    }
}
