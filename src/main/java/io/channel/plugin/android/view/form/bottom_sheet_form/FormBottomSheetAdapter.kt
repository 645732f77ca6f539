/*
 * Adapter for the select sheets: the owner replaces items as a whole, each holder is built with
 * the data type and the click listener, and each is then bound to the item at its position.
 */
package io.channel.plugin.android.view.form.bottom_sheet_form

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.channel.plugin.android.model.enumerate.DataType
import io.channel.plugin.android.view.form.bottom_sheet_form.model.SelectFormItem

/**
 * The option rows of a select sheet.
 */
internal class FormBottomSheetAdapter(
    private val dataType: DataType,
    private val onItemClickListener: (SelectFormItem) -> Unit
) : RecyclerView.Adapter<FormBottomSheetHolder>() {

    var items: List<SelectFormItem> = emptyList()
        set(value) {
            field = value
            // Any new list redraws every row with no diffing, so even a one-row change rebinds all
            // rows.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormBottomSheetHolder =
        FormBottomSheetHolder.newInstance(parent, dataType, onItemClickListener)

    override fun onBindViewHolder(holder: FormBottomSheetHolder, position: Int) {
        holder.bind(items[position])
    }
}
