/*
 * Shows one radio button per option, and the button a user checks sets the stored answer.
 * `radioViewMap` keeps options in insertion order and links each option to its button.
 * `handleData` checks only the button whose option equals the stored value.
 */
package io.channel.plugin.android.view.form.group

import android.content.Context
import android.widget.LinearLayout
import io.channel.plugin.android.extension.format
import io.channel.plugin.android.model.enumerate.DataType
import io.channel.plugin.android.view.form.ChRadioButton

/**
 * Radio-button form group.
 */
internal class RadioFormGroup(
    context: Context,
    title: String?,
    required: Boolean,
    private val dataType: DataType,
    options: List<Any>?,
    index: Int,
) : FormGroup(
    context,
    title,
    required,
    true,
    index
) {
    private val radioViewMap = LinkedHashMap<Any, ChRadioButton>()

    init {
        // A null options list adds no buttons.
        options?.forEach { option ->
            val radioView = ChRadioButton(context).apply {
                text = option.format(context, dataType)
                // Unchecking stores null, so a tapped-off button leaves no answer.
                setOnCheckedListener { _, isChecked ->
                    if (isChecked) {
                        cacheData(option)
                    } else {
                        cacheData(null)
                    }
                }
            }
            // Equal options share one map key, so only the button added last stays in the map.
            radioViewMap[option] = radioView

            container.addView(radioView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))
        }
    }

    override fun handleData(data: Any?, init: Boolean) {
        radioViewMap.forEach { (option, view) ->
            view.checked = option == data
        }
    }
}
