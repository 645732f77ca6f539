/*
 * Shows a free-text field and stores what the user types. `handleData` fills the field and
 * attaches the change listener only on the initial call, and `onRelease` detaches it. Each edit
 * goes to `cacheData`, with empty text stored as null.
 */
package io.channel.plugin.android.view.form.group

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import io.channel.plugin.android.extension.ifTrue
import io.channel.plugin.android.extension.nullIfEmpty
import io.channel.plugin.android.view.form.ChTextField

internal class TextFormGroup(
    context: Context,
    title: String?,
    required: Boolean,
    override val readOnly: Boolean,
    index: Int,
    allowNext: Boolean,
) : FormGroup(context, title, required, false, index), FocusableFormGroup {

    private val textField = ChTextField(context).apply {
        hintKey = "ch.profile_form.placeholder"
        this.readOnly = readOnly
        // A read-only field gets the DIM style, an editable one NORMAL.
        style = this.readOnly.ifTrue(ChTextField.Style.DIM, ChTextField.Style.NORMAL)
        // The keyboard's action is Next when `allowNext` is set, otherwise Done.
        setImeOptions(allowNext.ifTrue(EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE))
    }

    init {
        container.addView(textField, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
    }

    override fun handleData(data: Any?, init: Boolean) {
        if (init) {
            // Non-string data is shown through `toString`.
            textField.text = data?.toString()
            // The listener is attached after the text is set, so the initial fill is not cached
            // again; later `handleData` calls leave the field alone.
            textField.onTextChangedListener = {
                cacheData(it.nullIfEmpty())
            }
        }
    }

    override fun handleError(message: String?) {
        super.handleError(message)
        textField.hasError = message != null
    }

    override fun setFocus() {
        textField.focus()
    }

    override fun onRelease() {
        // Once the listener is detached, later edits no longer reach `cacheData`.
        textField.onTextChangedListener = null
    }
}
