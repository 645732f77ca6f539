/*
 * Shows a translation status row whose look follows the `state` property. Its setter maps each
 * TranslationState to the visibility of the root, the undo button and the progress indicator. Undo
 * clicks reach onUndoClickListener only while the state is TRANSLATED. initBinding inflates the
 * layout attached to this view.
 */
package io.channel.plugin.android.feature.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordavel.channel.plugin.android.databinding.ChViewTranslationBinding
import com.dordavel.channel.plugin.android.enumerate.TranslationState
import io.channel.plugin.android.base.view.BaseView

class TranslationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): BaseView<ChViewTranslationBinding>(
    context = context,
    attrs = attrs,
    defStyleAttr = defStyleAttr
) {
    /**
     * The setter does not run for this initial UNKNOWN value, so the layout's own visibilities
     * hold until the first assignment.
     */
    var state: TranslationState = TranslationState.UNKNOWN
        set(value) {
            field = value

            binding.run {
                // INVISIBLE rather than GONE keeps the row's space reserved in any other state,
                // such as UNKNOWN.
                root.visibility = if (
                    value == TranslationState.PROGRESS
                    || value == TranslationState.TRANSLATED
                ) View.VISIBLE else View.INVISIBLE

                chButtonMessageHolderUndoTranslate.visibility = if (value == TranslationState.TRANSLATED) {
                    View.VISIBLE
                } else View.GONE

                chProgressMessageHolderTranslate.visibility = if (value == TranslationState.PROGRESS) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }

    /**
     * Defaults to a no-op, so a click before a listener is assigned does nothing.
     */
    var onUndoClickListener: () -> Unit = { }

    init {
        binding.chButtonMessageHolderUndoTranslate.setOnClickListener {
            // The button is already GONE outside TRANSLATED; this check also drops a click that
            // arrives after the state has changed.
            if (state == TranslationState.TRANSLATED) {
                onUndoClickListener()
            }
        }
    }

    override fun initBinding(): ChViewTranslationBinding =
        ChViewTranslationBinding.inflate(LayoutInflater.from(context), this, true)
}
