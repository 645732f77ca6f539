/*
 * Builds the option rows once and keeps no state, since the first tap ends the sheet.
 */
package io.channel.plugin.android.view.form.bottom_sheet_form

import android.content.Context
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChDialogBottomSheetSelectFormBinding
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog
import io.channel.plugin.android.model.enumerate.DataType
import io.channel.plugin.android.view.form.bottom_sheet_form.model.SelectFormItem

/**
 * Lists the options with the selected one checked; a tap reports that option and closes the sheet.
 */
internal class ChSingleSelectFormBottomSheet(
    context: Context,
    dataType: DataType,
    options: List<Any>,
    selected: Any?,
    private val onSelect: (Any?) -> Unit
) : BaseBottomSheetDialog(context) {

    private val binding = ChDialogBottomSheetSelectFormBinding.inflate(LayoutInflater.from(context))

    init {
        addContentView(binding.root)
        // The tapped row's data, which may be null, goes to onSelect before the sheet is
        // dismissed.
        binding.chRecyclerDialogSelectForm.adapter = FormBottomSheetAdapter(dataType) { item ->
            onSelect(item.data)
            dismiss()
        }.apply {
            // Rows are checked by equality with selected; options hold no nulls, so a null
            // selected checks none, and equal duplicates in options are all checked.
            items = options.map { SelectFormItem(it, it == selected) }
        }
    }
}
