/*
 * DatePicker whose context is wrapped with a light or dark picker style, chosen from the current
 * theme when the view is constructed. A later theme switch does not restyle an existing instance.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.widget.DatePicker
import androidx.annotation.StyleRes
import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.util.ThemeUtils

class ChDatePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.datePickerStyle
) : DatePicker(ContextThemeWrapper(context, getDatePickerStyle(context)), attrs, defStyle), ChannelThemedView

/**
 * Declared top-level so it can run inside the superclass constructor argument, before the instance
 * exists.
 */
@StyleRes
private fun getDatePickerStyle(context: Context): Int {
    return when {
        ThemeUtils.isShownInDarkTheme(context) -> R.style.DatePickerStyleDark
        else -> R.style.DatePickerStyle
    }
}
