/*
 * Shows a fixed message in place of an input for a form item this group stands in for. Its `init`
 * adds a single text view to `container`. Both handlers are empty, so stored data and error
 * messages never change what it shows.
 */
package io.channel.plugin.android.view.form.group

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.view.textview.ChTextView
import io.channel.plugin.android.model.color.ColorSpec

/**
 * Shows the localized "ch.unknown" text instead of an input.
 */
internal class UnknownFormGroup(
    context: Context,
    title: String?,
    required: Boolean,
    index: Int
) : FormGroup(
    context,
    title,
    required,
    true,
    index
) {
    init {
        container.addView(ChTextView(context).apply {
            setTextColor(ColorSpec.Semantic(R.color.ch_txt_black_dark))
            text = ResUtils.getString(context, "ch.unknown")
            // Text size is in sp, so it follows the user's font-scale setting.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            // The extra line spacing converts 5dp to pixels for the screen density, with a
            // multiplier of 1.
            setLineSpacing(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics),
                1f
            )
        }, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
    }

    /**
     * Nothing is shown for the answer, so incoming data has no effect.
     */
    override fun handleData(data: Any?, init: Boolean) {}

    /**
     * This view does not call `super.handleError`.
     */
    override fun handleError(message: String?) {}
}
