/*
 * Declares the text field contract: style, read-only and error state, text, change listener and
 * focus.
 */
package io.channel.plugin.android.view.form

interface ChTextFieldKind {
    var style: ChTextField.Style
    var readOnly: Boolean
    var hasError: Boolean

    var onTextChangedListener: ((String) -> Unit)?

    val text: String?

    fun focus()
}
