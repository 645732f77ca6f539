/*
 * Builds its content once, in init: the time zone text, then one TextView per operating time
 * followed by one per holiday range, appended in list order to the same layout. Nothing updates
 * after construction.
 */
package io.channel.plugin.android.view.bottomsheet.operation

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.dordavel.channel.plugin.android.databinding.ChDialogBottomSheetOperationTimesBinding
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Shows the weekly operating hours and the coming holidays, in the operation's time zone.
 */
internal class ChOperationTimesBottomSheet(
    context: Context,
    timeZone: String,
    operationTimes: List<OperationTime>,
    holidayRanges: List<HolidayRange>,
) : BottomSheetDialog(context) {

    private val binding = ChDialogBottomSheetOperationTimesBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        binding.chTextOperationTimesTimeZone.text = timeZone
        operationTimes.forEach {
            binding.chLayoutOperationTimes.addView(TextView(context).apply {
                // The days and the time range are separated by two spaces.
                text = "${it.dayOfWeeksMessage}  ${it.timeRange}"
            })
        }
        holidayRanges.forEach {
            binding.chLayoutOperationTimes.addView(TextView(context).apply {
                // A single-day range shows one date; a longer one shows "from - to".
                text = if (it.from == it.to) it.from else "${it.from} - ${it.to}"
            })
        }
    }
}
