/*
 * Renders one checkbox per option and keeps the form value as the list of checked options. Each
 * checkbox change calls resolveValues, which rebuilds the list from the views and passes it to
 * cacheData. handleData goes the other way and checks exactly those options that the incoming list
 * contains.
 */
package io.channel.plugin.android.view.form.group

import android.content.Context
import android.widget.LinearLayout
import io.channel.plugin.android.extension.format
import io.channel.plugin.android.extension.nullIfEmpty
import io.channel.plugin.android.model.enumerate.DataType
import io.channel.plugin.android.view.form.ChCheckBox

internal class CheckBoxFormGroup(
    context: Context,
    title: String?,
    required: Boolean,
    dataType: DataType,
    options: List<Any>?,
    index: Int
) : FormGroup(
    context = context,
    title = title,
    hasContentPadding = true,
    required = required,
    index = index
) {
    /**
     * Keyed by the raw option value, in insertion order, so the cached list follows the option
     * order: with options [A, B, C] and C then A checked, the result is [A, C].
     */
    private val checkboxViewMap = LinkedHashMap<Any, ChCheckBox>()

    init {
        // Null options leave the group with no checkboxes at all.
        options?.forEach { option ->
            val checkBox = ChCheckBox(context)
                .apply {
                    text = option.format(
                        context = context,
                        dataType = dataType
                    )
                    setOnCheckedListener { resolveValues() }
                }
            checkboxViewMap[option] = checkBox
            container.addView(checkBox, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun handleData(data: Any?, init: Boolean) {
        // Any value that is not a list, null included, clears every checkbox.
        if (data is List<*>) {
            checkboxViewMap.forEach { (key, view) ->
                view.checked = data.contains(key)
            }
        } else {
            checkboxViewMap.forEach { (_, view) ->
                view.checked = false
            }
        }
    }

    private fun resolveValues() {
        // The list is read from the views each time, not tracked incrementally, so it always
        // mirrors the current checked state.
        val values = checkboxViewMap
            .filterValues { it.checked }
            .keys
            .toList()
            .nullIfEmpty()

        cacheData(values)
    }
}
