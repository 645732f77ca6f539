/*
 * Lets the user pick a date from a bottom sheet and shows the chosen value in a selector field.
 * Tapping the field opens ChDatePickerBottomSheet, seeded with the current data as parsed by
 * TimeUtils.parseDate. Confirming caches the picked date, and handleData writes the value's string
 * form back to the field. Errors mark the field in addition to the base handling.
 */
package io.channel.plugin.android.view.form.group

import android.content.Context
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.bind.BindAction
import io.channel.plugin.android.util.TimeUtils
import io.channel.plugin.android.view.form.ChDatePickerBottomSheet
import io.channel.plugin.android.view.form.ChSelectorField

internal class DateFormGroup(
    context: Context,
    title: String?,
    required: Boolean,
    index: Int
) : FormGroup(
    context = context,
    title = title,
    hasContentPadding = false,
    required = required,
    index = index
) {
    private val selectorView = ChSelectorField(context).apply {
        hintKey = "ch.form.select.placeholder"
        setOnClickListener {
            // data is read at each tap, not at construction, so the sheet opens on whatever value
            // the group holds at that moment.
            ChDatePickerBottomSheet(
                context = context,
                targetDate = TimeUtils.parseDate(data?.toString()),
                onConfirm = { date ->
                    cacheData(date)
                }
            ).show(this@DateFormGroup, BindAction.SHOW_DIALOG)
        }
    }

    init {
        container.addView(selectorView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    override fun handleData(data: Any?, init: Boolean) {
        selectorView.text = data?.toString()
    }

    override fun handleError(message: String?) {
        super.handleError(message)
        // Any non-null message, even an empty one, flags the field, and null clears the flag.
        selectorView.hasError = message != null
    }
}
