/*
 * Keeps the checked options in a set owned by the sheet; each row tap toggles membership and
 * rebuilds the adapter's items from the option list, and confirm filters the options by that set,
 * so the result follows option order, not tap order.
 */
package io.channel.plugin.android.view.form.bottom_sheet_form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.dordavel.channel.plugin.android.databinding.ChDialogBottomSheetSelectFormBinding
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog
import io.channel.plugin.android.model.enumerate.DataType
import io.channel.plugin.android.view.form.bottom_sheet_form.model.SelectFormItem

/**
 * Lists the options; taps check and uncheck them, and the confirm button reports the checked ones in option order
 * and closes the sheet.
 */
internal class ChMultiSelectFormBottomSheet(
    context: Context,
    dataType: DataType,
    private val options: List<Any>,
    selected: List<*>?,
    private val onConfirm: (List<Any>) -> Unit
) : BaseBottomSheetDialog(context) {

    private val binding = ChDialogBottomSheetSelectFormBinding.inflate(LayoutInflater.from(context))

    /**
     * Built from options, not from selected, so selected values absent from options are dropped
     * and a null selected checks none. Example: options [a, b, c] with selected [c, x] gives {c}.
     */
    private val checked = options.filter { selected?.contains(it) == true }.toMutableSet()

    private val adapter = FormBottomSheetAdapter(dataType) { item ->
        item.data?.let { if (!checked.remove(it)) checked.add(it) }
        refresh()
    }

    init {
        addContentView(binding.root)
        binding.chRecyclerDialogSelectForm.adapter = adapter
        binding.chButtonDialogSelectFormConfirm.visibility = View.VISIBLE
        binding.chButtonDialogSelectFormConfirm.setTextKey("ch.form.confirm")
        binding.chButtonDialogSelectFormConfirm.setOnClickListener {
            // With options [a, b, c] and taps on c then a, onConfirm gets [a, c].
            onConfirm(options.filter { it in checked })
            dismiss()
        }
        // Fills the list once before any tap, so the initial checks show.
        refresh()
    }

    private fun refresh() {
        // Rebuilds every row; the adapter's setter then redraws the whole list on each tap.
        adapter.items = options.map { SelectFormItem(it, it in checked) }
    }
}
