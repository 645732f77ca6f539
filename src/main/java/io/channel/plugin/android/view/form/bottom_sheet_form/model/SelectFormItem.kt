/*
 * Pairs one selectable value, possibly null, with its selected flag.
 */
package io.channel.plugin.android.view.form.bottom_sheet_form.model

internal data class SelectFormItem(
    val data: Any?,
    val selected: Boolean
)
