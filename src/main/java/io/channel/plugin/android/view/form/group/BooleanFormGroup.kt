/*
 * Shows a yes/no choice as two radio buttons and turns the selection into a Boolean form value.
 * Checking a button passes true or false to cacheData and unchecking passes null, while handleData
 * maps an incoming value back onto the two buttons.
 */
package io.channel.plugin.android.view.form.group

import android.content.Context
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.view.form.ChRadioButton

internal class BooleanFormGroup(
    context: Context,
    title: String?,
    required: Boolean,
    index: Int
) : FormGroup(
    context = context,
    title = title,
    hasContentPadding = true,
    required = required,
    index = index
) {
    private val trueView = ChRadioButton(context)
        .apply {
            text = ResUtils.getString(context, "ch.profile_form.boolean.yes")
        }
    private val falseView = ChRadioButton(context)
        .apply {
            text = ResUtils.getString(context, "ch.profile_form.boolean.no")
        }

    init {
        container.orientation = LinearLayout.HORIZONTAL
        // A width of 0 with weight 1 on both buttons gives each one half of the row.
        container.addView(trueView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        container.addView(falseView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        trueView.setOnCheckedListener { _, checked ->
            if (checked) {
                cacheData(true)
            } else {
                cacheData(null)
            }
        }
        falseView.setOnCheckedListener { _, checked ->
            if (checked) {
                cacheData(false)
            } else {
                cacheData(null)
            }
        }
    }

    override fun handleData(data: Any?, init: Boolean) {
        // Comparing with == instead of casting means that any value other than exactly true or
        // false, null included, leaves both buttons unchecked.
        trueView.checked = data == true
        falseView.checked = data == false
    }
}
