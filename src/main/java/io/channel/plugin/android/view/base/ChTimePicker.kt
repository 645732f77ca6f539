/*
 * TimePicker created on a ContextThemeWrapper whose style is chosen from
 * ThemeUtils.isShownInDarkTheme before the superclass constructor runs; init then hides the
 * framework view with id toggle_mode.
 */
package io.channel.plugin.android.view.base

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TimePicker
import androidx.annotation.StyleRes
import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.util.ThemeUtils

@SuppressLint("DiscouragedApi")
class ChTimePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TimePicker(
    ContextThemeWrapper(context, getTimePickerStyle(context)),
    attrs,
    defStyleAttr
), ChannelThemedView {

    init {
        // getIdentifier returns 0 when the framework has no such id, so the lookup is skipped;
        // INVISIBLE keeps the view's layout space, unlike GONE.
        val toggleID = resources.getIdentifier("toggle_mode", "id", "android")

        if (toggleID != 0) {
            findViewById<View>(toggleID)
                ?.let {
                    it.visibility = View.INVISIBLE
                }
        }
    }
}

/**
 * Evaluated once during construction, so the picker keeps this style even if the theme later
 * changes.
 */
@StyleRes
private fun getTimePickerStyle(context: Context): Int {
    return if (ThemeUtils.isShownInDarkTheme(context)) R.style.TimePickerStyleDark else R.style.TimePickerStyle
}
