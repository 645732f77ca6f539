/*
 * Renders one row of a bottom-sheet selection list. The row shows an item's data, formatted for
 * the holder's data type, and a check image that is visible only when the item is selected. Each
 * tap on the row passes the most recently bound item to the click callback.
 */
package io.channel.plugin.android.view.form.bottom_sheet_form

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dordavel.channel.plugin.android.databinding.ChHolderBottomSheetFormBinding

import io.channel.plugin.android.base.view.BaseViewHolder
import io.channel.plugin.android.extension.format
import io.channel.plugin.android.model.enumerate.DataType
import io.channel.plugin.android.view.form.bottom_sheet_form.model.SelectFormItem

internal class FormBottomSheetHolder(
    binding: ChHolderBottomSheetFormBinding,
    private val dataType: DataType,
    onItemClickListener: (SelectFormItem) -> Unit
): BaseViewHolder<ChHolderBottomSheetFormBinding>(binding) {
    /**
     * Null until bind runs, so a tap before the first bind does nothing. Rebinding replaces it, so
     * a recycled row reports its current item.
     */
    private var item: SelectFormItem? = null

    companion object {
        fun newInstance(
            parent: ViewGroup,
            dataType: DataType,
            onItemClickListener: (SelectFormItem) -> Unit
        ): FormBottomSheetHolder {
            return FormBottomSheetHolder(
                ChHolderBottomSheetFormBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                dataType,
                onItemClickListener
            )
        }
    }

    init {
        binding.root.setOnClickListener {
            item?.let(onItemClickListener)
        }
    }

    fun bind(item: SelectFormItem) {
        this.item = item
        binding.chTextHolderBottomSheetForm.text = item.data.format(binding.root.context, dataType)
        if (item.selected) {
            binding.chImageHolderBottomSheetForm.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the image's layout space, so the row's layout does
            // not shift when the selection toggles.
            binding.chImageHolderBottomSheetForm.visibility = View.INVISIBLE
        }
    }
}
