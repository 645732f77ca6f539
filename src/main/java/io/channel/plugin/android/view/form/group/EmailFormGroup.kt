/*
 * Edits an EMAIL form value in one text field that can be read-only. Its keyboard action is Next
 * or Done, depending on allowNext. Each text change is cached as the group's value, and empty text
 * is stored as null.
 */
package io.channel.plugin.android.view.form.group

import android.annotation.SuppressLint
import android.content.Context
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import io.channel.plugin.android.extension.ifTrue
import io.channel.plugin.android.extension.nullIfEmpty
import io.channel.plugin.android.view.form.ChTextField

/**
 * EMAIL formGroup
 */
@SuppressLint("ViewConstructor")
internal class EmailFormGroup(
    context: Context,
    title: String?,
    required: Boolean,
    override val readOnly: Boolean,
    index: Int,
    allowNext: Boolean,
) : FormGroup(
    context = context,
    title = title,
    required = required,
    hasContentPadding = false,
    index = index
), FocusableFormGroup {

    private val textField = ChTextField(context).apply {

        hintKey = "ch.profile_form.placeholder"
        this.readOnly = readOnly
        style = this.readOnly.ifTrue(ChTextField.Style.DIM, ChTextField.Style.NORMAL)
        inputType = ChTextField.InputType.EMAIL
        setImeOptions(allowNext.ifTrue(EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE))
    }

    init {

        container.addView(
            textField,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }

    override fun handleData(data: Any?, init: Boolean) {

        // Only setData fills the field. cacheData calls back here with init false after each
        // keystroke, and returning early keeps the field from rewriting the text the user is
        // typing.
        if (init.not()) return

        textField.text = data?.toString()
        // The change listener is attached only after the initial text is set.
        textField.onTextChangedListener = { text ->
            cacheData(text.nullIfEmpty())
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

        // Dropping the listener stops later text changes from reaching cacheData after release.
        textField.onTextChangedListener = null
    }
}
