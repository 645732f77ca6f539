/*
 * Internal helpers that look up a runtime text by its key and switch a TextView between bold and
 * normal weight.
 */
package io.channel.plugin.android.extension

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.dordavel.channel.plugin.android.util.ResUtils

/**
 * The runtime text (ch_strings.properties) this key names.
 */
internal fun String.translate(context: Context): String = ResUtils.getString(context, this)

internal fun TextView.setBold(bold: Boolean) {
    // Keeps the current font family and replaces only its style, so a bold-italic face becomes
    // plain bold.
    typeface = Typeface.create(typeface, if (bold) Typeface.BOLD else Typeface.NORMAL)
}
