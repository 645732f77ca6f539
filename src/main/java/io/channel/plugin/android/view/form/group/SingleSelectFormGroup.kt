/*
 * Lets the user pick one value through a selector field that opens a single-select bottom sheet.
 * The current `data` is passed to the sheet as the preselected value. The sheet's choice goes
 * straight to `cacheData`. `handleData` shows the formatted value, and `handleError` marks the
 * field when there is an error message.
 */
package io.channel.plugin.android.view.form.group

import android.content.Context
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.bind.BindAction
import io.channel.plugin.android.extension.format
import io.channel.plugin.android.model.enumerate.DataType
import io.channel.plugin.android.view.form.ChSelectorField
import io.channel.plugin.android.view.form.bottom_sheet_form.ChSingleSelectFormBottomSheet

internal class SingleSelectFormGroup(
    context: Context,
    title: String?,
    required: Boolean,
    private val dataType: DataType,
    private val options: List<Any>?,
    index: Int
) : FormGroup(
    context,
    title,
    required,
    false,
    index
) {
    private val selectorView = ChSelectorField(context).apply {
        hintKey = "ch.form.select.placeholder"
        setOnClickListener {
            ChSingleSelectFormBottomSheet(
                context,
                dataType,
                options ?: emptyList(),
                data
            ) {
                // The picked value is stored unchanged, with no empty-to-null step.
                cacheData(it)
            }.show(this@SingleSelectFormGroup, BindAction.BIND_DIALOG)
        }
    }

    init {
        container.addView(selectorView, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
    }

    override fun handleData(data: Any?, init: Boolean) {
        // Null data is passed to `format` as well, so this call also decides what a missing answer
        // shows.
        selectorView.text = data.format(context, dataType)
    }

    override fun handleError(message: String?) {
        super.handleError(message)
        selectorView.hasError = message != null
    }
}
