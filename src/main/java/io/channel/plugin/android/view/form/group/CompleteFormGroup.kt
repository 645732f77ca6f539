/*
 * Displays an already submitted form value as read-only text. setData ignores its argument and
 * forwards the value fixed at construction to the base class. handleData colors the text by
 * whether its data is null and formats it: phone numbers go through ParseUtils, lists become
 * comma-separated formatted items, and anything else goes through format. A formatted result of
 * null falls back to a localized empty-value string in the stored language, and error messages are
 * not shown.
 */
package io.channel.plugin.android.view.form.group

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.ParseUtils
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.view.textview.ChTextView
import io.channel.plugin.android.extension.format
import io.channel.plugin.android.extension.ifTrue
import io.channel.plugin.android.extension.orElse
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.enumerate.DataType
import io.channel.plugin.android.model.enumerate.FormGroupType
import io.channel.plugin.android.store.SettingsStore

internal class CompleteFormGroup(
    context: Context,
    title: String?,
    required: Boolean,
    private val type: FormGroupType,
    private val dataType: DataType,
    private val value: Any?,
    index: Int
) : FormGroup(
    context = context,
    title = title,
    hasContentPadding = true,
    required = required,
    index = index
) {
    private val textView = ChTextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
        // Adds 5dp of extra spacing to each line, and the multiplier of 1 keeps the normal line
        // height.
        setLineSpacing(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, resources.displayMetrics),
            1F
        )
    }

    init {
        container.addView(textView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    // Always shows the value given at construction, whatever is passed in
    override fun setData(data: Any?) {
        super.setData(value)
    }

    override fun handleData(data: Any?, init: Boolean) {
        // The color depends on nullness alone: null data picks ch_txt_black_dark and anything else
        // picks ch_txt_black_darkest.
        textView.setTextColor(
            ColorSpec.Semantic(
                colorResId = (data == null).ifTrue(
                    trueValue = R.color.ch_txt_black_dark,
                    elseValue = R.color.ch_txt_black_darkest
                )
            )
        )
        textView.text = formatValue(data).orElse(
            ResUtils.getString(
                textView.context,
                SettingsStore.get().language.get(),
                "ch.form.input.empty_value"
            )
        )
    }

    /**
     * Overriding without calling super skips the base class's error handling for this group.
     */
    override fun handleError(message: String?) {
        // ignore
    }

    private fun formatValue(data: Any?): String? {
        return when {
            // Checked first and by identity, so a mobile-number group is formatted as a phone
            // number whatever its dataType is.
            type === FormGroupType.MOBILE_NUMBER -> {
                ParseUtils.formatPhoneNumber(context, data?.toString())
            }

            // A LIST dataType with a value that is not a list falls through to the else branch.
            // Each item is formatted with the same dataType, so items formatting to "a" and "b"
            // give "a, b".
            dataType === DataType.LIST && data is List<*> -> {
                data.map {
                    it.format(
                        context = context,
                        dataType = dataType
                    )
                }.joinToString(separator = ", ")
            }

            else -> {
                data.format(
                    context = context,
                    dataType = dataType
                )
            }
        }
    }
}
