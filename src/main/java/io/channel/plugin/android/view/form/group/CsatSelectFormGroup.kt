/*
 * Shows a row of emoji toggle buttons for a satisfaction rating and maps the tapped button's
 * position onto the matching entry of options. The Type enum fixes the emojis, and Type.get picks
 * the variant whose emoji count equals the form input's option count, so button i stands for
 * options[i]. A tap caches that option, and handleData selects the button whose index equals the
 * data's position in options.
 */
package io.channel.plugin.android.view.form.group

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.extension.children
import io.channel.plugin.android.model.entity.FormInput
import io.channel.plugin.android.view.base.ChLinearLayout
import io.channel.plugin.android.view.form.ChToggleIconButton
import kotlin.math.roundToInt

internal class CsatSelectFormGroup(
    context: Context,
    title: String?,
    required: Boolean,
    private val type: Type,
    private val options: List<Any>?,
    index: Int
) : FormGroup(
    context = context,
    title = title,
    hasContentPadding = true,
    required = required,
    index = index
) {
    /**
     * The buttons share the row equally (width 0, weight 1, 48dp high), with the divider drawable
     * shown only between them.
     */
    private val buttonContainerLayout = ChLinearLayout(context).apply {
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.ch_divider_6dp)
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        orientation = LinearLayout.HORIZONTAL
    }.apply {
        // Built during field initialization, before the init block runs, so the row is complete
        // when init attaches it.
        type.optionEmojis.forEachIndexed { index, _ ->
            val button = ChToggleIconButton(context).apply {
                setIconEmoji(type.optionEmojis[index])
                setOnClickListener(::onSelectEmoji)
                isSelected = false
            }

            val layoutParam = LinearLayout.LayoutParams(
                0,
                Utils.dpToPx(48F).roundToInt(),
                1f
            )

            addView(button, layoutParam)
        }
    }

    init {
        container.addView(buttonContainerLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun handleData(data: Any?, init: Boolean) {
        // indexOf returns -1 for unknown data, which matches no child, so every button is
        // deselected; null options also deselect all of them.
        val selectedIndex = options?.indexOf(data)
        buttonContainerLayout.children
            .forEachIndexed { index, view ->
                view.isSelected = selectedIndex != null && index == selectedIndex
            }
    }

    private fun onSelectEmoji(view: View) {
        val index = buttonContainerLayout.indexOfChild(view)
        // The tapped button's position is used directly as the index into options; with null
        // options the cached value is null.
        val csat = options?.get(index)
        cacheData(csat)
    }

    enum class Type(vararg val optionEmojis: String) {
        CSAT_2("-1", "+1"),
        CSAT_3("angry", "neutral_face", "blush"),
        CSAT_5("angry", "pensive", "neutral_face", "slightly_smiling_face", "blush");

        companion object {
            /**
             * Returns null unless the binding key is the CSAT one. Otherwise the first type with a
             * matching emoji count wins, so 3 options select CSAT_3 and 4 options select nothing,
             * and null options count as 0, which matches no type.
             */
            fun get(formInput: FormInput): Type? {
                return formInput.takeIf { it.bindingKey == "userChat.profile.csat" }
                    ?.let {
                        values().firstOrNull { type ->
                            type.optionEmojis.size == (it.options?.size ?: 0)
                        }
                    }
            }
        }
    }
}
