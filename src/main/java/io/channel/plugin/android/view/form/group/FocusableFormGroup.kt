/*
 * Lets a form move focus into a group unless it is read-only.
 */
package io.channel.plugin.android.view.form.group

interface FocusableFormGroup {

    val readOnly: Boolean

    val canFocus: Boolean
        get() = !readOnly

    fun setFocus()
}
