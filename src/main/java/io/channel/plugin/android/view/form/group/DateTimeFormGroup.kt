/*
 * Shows a DATETIME form value as a tappable selector field that opens a date-time picker bottom
 * sheet. A tap passes the current value to the picker as epoch millis. The picked result goes
 * through cacheData, which stores it, redraws the selector text through handleData and reports the
 * change to the listener.
 */
package io.channel.plugin.android.view.form.group

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.bind.BindAction
import io.channel.plugin.android.extension.format
import io.channel.plugin.android.model.enumerate.DataType
import io.channel.plugin.android.util.DateTimeUtils
import io.channel.plugin.android.view.form.ChDateTimePickerBottomSheet
import io.channel.plugin.android.view.form.ChSelectorField

/**
 * DATETIME formGroup
 */
@SuppressLint("ViewConstructor")
internal class DateTimeFormGroup(
    context: Context,
    title: String?,
    required: Boolean,
    index: Int
) : FormGroup(
    context = context,
    title = title,
    required = required,
    hasContentPadding = false,
    index = index
) {

    private val selectorView = ChSelectorField(context).apply {

        hintKey = "ch.form.select.placeholder"
        setOnClickListener {
           ChDateTimePickerBottomSheet(
               context = context,
               initialValue = parseTimestamp(data),
               onPicked = { result -> cacheData(result) }
           ).show(
               controller = this@DateTimeFormGroup,
               action = BindAction.SHOW_DIALOG
           )
        }
    }

    init {

        container.addView(
            selectorView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }

    override fun handleData(data: Any?, init: Boolean) {

        // Runs for both setData and cacheData. The selector text is only ever written here, never
        // typed by the user, so redrawing it on every change overwrites no edit.
        selectorView.text = data.format(
            context = context,
            dataType = DataType.DATETIME
        )
    }

    private fun parseTimestamp(data: Any?): Long? {

        return when(data) {
            is Long -> data
            is String -> DateTimeUtils.isoDateToEpochMilli(data)
            else -> null
        }
    }

    override fun handleError(message: String?) {

        super.handleError(message)
        selectorView.hasError = message != null
    }
}
