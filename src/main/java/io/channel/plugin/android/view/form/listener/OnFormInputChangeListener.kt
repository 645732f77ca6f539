/*
 * Reports form input changes and error resets, each keyed by field index.
 */
package io.channel.plugin.android.view.form.listener

interface OnFormInputChangeListener {
    fun onValueChange(index: Int, value: Any?)
    fun onResetError(index: Int)
}
