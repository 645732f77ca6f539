package com.dordavel.channel.plugin.android.view.toggle

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * An on/off switch that tells its value listener whether the user or the code changed it; a change made with
 * notify false is not told at all.
 */
class ChToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SwitchCompat(context, attrs) {

    private var onCheckedValueChanged: ((ChToggleView, Boolean, Boolean) -> Unit)? = null
    private var notify = true
    private var fromUser = false

    fun setOnCheckedValueChangedListener(listener: (view: ChToggleView, isChecked: Boolean, isFromUser: Boolean) -> Unit) {
        onCheckedValueChanged = listener
    }

    fun setChecked(checked: Boolean, notify: Boolean) {
        // Reset to true afterwards, so only this one change goes unreported.
        this.notify = notify
        isChecked = checked
        this.notify = true
    }

    override fun toggle() {
        // A user tap reaches setChecked through toggle, so the flag marks those changes as from
        // the user.
        fromUser = true
        super.toggle()
        fromUser = false
    }

    override fun setChecked(checked: Boolean) {
        // Taken before super changes isChecked; setting the same value reports nothing.
        val changed = checked != isChecked
        super.setChecked(checked)
        if (changed && notify) {
            onCheckedValueChanged?.invoke(this, checked, fromUser)
        }
    }
}
