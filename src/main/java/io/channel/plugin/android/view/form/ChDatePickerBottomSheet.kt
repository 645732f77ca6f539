/*
 * Bottom sheet hosting a date picker; the layout is inflated without a parent and added as the
 * sheet's content, and the confirm button builds the date from the picker's fields.
 */
package io.channel.plugin.android.view.form

import android.content.Context
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChDialogBottomSheetDatePickerBinding
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog
import java.time.LocalDate

/**
 * Picks a date, starting at the target date (today when there is none); the confirm button reports it and closes
 * the sheet.
 */
internal class ChDatePickerBottomSheet(
    context: Context,
    targetDate: LocalDate?,
    private val onConfirm: (LocalDate) -> Unit
) : BaseBottomSheetDialog(context) {

    private val binding = ChDialogBottomSheetDatePickerBinding.inflate(LayoutInflater.from(context))

    init {
        addContentView(binding.root)
        val date = targetDate ?: LocalDate.now()
        // The picker counts months from 0 while LocalDate counts from 1, so March (3) goes in as
        // 2.
        binding.chDatePickerDialogDate.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        binding.chButtonDialogDateConfirm.setTextKey("ch.form.confirm")
        binding.chButtonDialogDateConfirm.setOnClickListener {
            with(binding.chDatePickerDialogDate) {
                // The reverse conversion: picker month 2 becomes March again.
                onConfirm(LocalDate.of(year, month + 1, dayOfMonth))
            }
            // Dismiss comes after the callback, so onConfirm runs while the sheet is still
            // showing.
            dismiss()
        }
    }
}
