/*
 * Shows a numeric text field and stores what the user types as a Long, a Double or null.
 * `handleData` fills the field and attaches the change listener only on the initial call.
 * `tryParseNumber` converts each edit before `cacheData`, and `onRelease` detaches the listener.
 */
package io.channel.plugin.android.view.form.group

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import io.channel.plugin.android.extension.ifTrue
import io.channel.plugin.android.view.form.ChTextField

internal class NumberFormGroup(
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
        // A read-only field is drawn in the DIM style, an editable one in NORMAL.
        style = this.readOnly.ifTrue(ChTextField.Style.DIM, ChTextField.Style.NORMAL)
        inputType = ChTextField.InputType.NUMBER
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
        // Later calls do nothing, so a stored value never overwrites text the user is typing.
        if (init) {
            // The text is set before the listener is attached, so filling in the initial value
            // does not call `cacheData`.
            textField.text = data?.toString()
            textField.onTextChangedListener = {
                cacheData(tryParseNumber(it))
            }
        }
    }

    /**
     * The function tries whole numbers before decimals. "42" gives Long 42 and "3.5" gives Double
     * 3.5. "99999999999999999999" overflows Long and gives Double 1.0E20. "1e400" parses to
     * Infinity and "NaN" to NaN, and both give null, as do "" and "abc".
     */
    private fun tryParseNumber(string: String): Number? {
        return when {
            string.isEmpty() -> null
            string.toLongOrNull() != null -> string.toLongOrNull()
            string.toDoubleOrNull()?.let { !(it.isInfinite() || it.isNaN()) } == true -> string.toDoubleOrNull()
            else -> null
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
        // Detaching the listener stops edits from reaching `cacheData` after the group is
        // released.
        textField.onTextChangedListener = null
    }
}
