/*
 * Lets the user pick several values through a selector field that opens a multi-select bottom
 * sheet. The group reads its current answer from `data` and stores the sheet's result through
 * `cacheData`. `handleData` turns a stored list into the field's text, and `handleError` marks the
 * field when there is an error message.
 */
package io.channel.plugin.android.view.form.group

import android.content.Context
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.bind.BindAction
import io.channel.plugin.android.extension.format
import io.channel.plugin.android.extension.nullIfEmpty
import io.channel.plugin.android.model.enumerate.DataType
import io.channel.plugin.android.view.form.ChSelectorField
import io.channel.plugin.android.view.form.bottom_sheet_form.ChMultiSelectFormBottomSheet

internal class MultiSelectFormGroup(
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
            // Any answer that is not a list becomes null here, so the sheet opens with nothing
            // preselected.
            val selectedData = (data as? List<*>)
            ChMultiSelectFormBottomSheet(
                context,
                dataType,
                options ?: emptyList(),
                selectedData
            ) {
                // An empty selection is stored as null, not as an empty list.
                cacheData(it.nullIfEmpty())
            }.show(this@MultiSelectFormGroup, BindAction.BIND_DIALOG)
        }
    }

    init {
        container.addView(selectorView, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
    }

    override fun handleData(data: Any?, init: Boolean) {
        var text: String? = null
        if (data is List<*> && data.isNotEmpty()) {
            // Items that format to null are dropped, so [a, b] shows as "a, b"; an empty list or
            // non-list answer leaves the text null.
            text = data.mapNotNull {
                it.format(context, dataType)
            }.joinToString(", ")
        }
        selectorView.text = text
    }

    override fun handleError(message: String?) {
        super.handleError(message)
        // The error state follows only whether a message exists, not its content.
        selectorView.hasError = message != null
    }
}
