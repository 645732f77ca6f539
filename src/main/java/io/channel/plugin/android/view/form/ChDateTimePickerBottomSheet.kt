/*
 * Reuses the date picker sheet layout and makes its time picker visible, so one sheet asks for
 * both parts. The value travels as epoch milliseconds and is converted to and from local date and
 * time in the system default zone at each end.
 */
package io.channel.plugin.android.view.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.dordavel.channel.plugin.android.databinding.ChDialogBottomSheetDatePickerBinding
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Picks a date and a time in the device's zone, starting at the initial value (now when there is none); the
 * confirm button reports it as epoch millis and closes the sheet.
 */
internal class ChDateTimePickerBottomSheet(
    context: Context,
    initialValue: Long?,
    private val onPicked: (Long) -> Unit
) : BaseBottomSheetDialog(context) {

    private val binding = ChDialogBottomSheetDatePickerBinding.inflate(LayoutInflater.from(context))

    init {
        addContentView(binding.root)
        // A null initial value means now; millis are read in the device zone, so 0 in a UTC+9 zone
        // starts the pickers at 1970-01-01 09:00.
        val time = LocalDateTime.ofInstant(
            Instant.ofEpochMilli(initialValue ?: System.currentTimeMillis()),
            ZoneId.systemDefault()
        )
        // The picker's month is 0-based: January goes in as 0.
        binding.chDatePickerDialogDate.updateDate(time.year, time.monthValue - 1, time.dayOfMonth)
        binding.chTimePickerDialogDate.apply {
            // Made visible here; the date-only sheet, using the same layout, leaves it as the
            // layout has it.
            visibility = View.VISIBLE
            currentHour = time.hour
            currentMinute = time.minute
        }
        binding.chButtonDialogDateConfirm.setTextKey("ch.form.confirm")
        binding.chButtonDialogDateConfirm.setOnClickListener {
            val date = binding.chDatePickerDialogDate
            // Seconds and nanoseconds are zero, so the result always falls on a whole minute.
            val picked = LocalDateTime.of(
                date.year,
                date.month + 1,
                date.dayOfMonth,
                binding.chTimePickerDialogDate.currentHour,
                binding.chTimePickerDialogDate.currentMinute
            )
            // For a local time the zone skips or repeats at a daylight-saving change, atZone
            // chooses the offset, so such a pick can come back shifted.
            onPicked(picked.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
            dismiss()
        }
    }
}
