/*
 * Displays a single key and value pair as two text fields inside a layout that this view inflates
 * and attaches to itself. Assigning key or value stores it and immediately pushes it into its text
 * view. The initial nulls are never pushed, so the fields show only what is assigned after
 * construction.
 */
package io.channel.plugin.android.feature.lounge.screens.settings.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChViewFollowUpContactItemBinding
import io.channel.plugin.android.base.view.BaseView

class ChFollowUpContactItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : BaseView<ChViewFollowUpContactItemBinding>(context, attrs, defStyleAttrs) {

    var key: String? = null
        set(value) {
            field = value
            binding.chTextFollowUpContactEntryKey.setText(value)
        }

    var value: String? = null
        set(value) {
            field = value
            binding.chTextFollowUpContactEntryValue.setText(value)
        }

    override fun initBinding(): ChViewFollowUpContactItemBinding {
        return ChViewFollowUpContactItemBinding.inflate(LayoutInflater.from(context), this, true)
    }
}
