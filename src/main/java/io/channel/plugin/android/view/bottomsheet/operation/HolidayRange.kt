package io.channel.plugin.android.view.bottomsheet.operation

import io.channel.plugin.android.model.api.Holiday
import java.time.LocalDate
import java.time.ZoneId

/**
 * Consecutive holidays, from the first date to the last (both "yyyy-MM-dd").
 */
data class HolidayRange(
    val from: String,
    val to: String,
    val isToday: Boolean,
) {
    companion object {
        /**
         * Joins holidays on consecutive dates into one range; the range holding today is marked when today is a
         * holiday. Dates that do not parse are left out.
         */
        fun fromHolidays(
            holidays: List<Holiday>,
            todayHoliday: Boolean,
            timeZone: String?,
        ): List<HolidayRange> {
            // ZoneId.of throws on a null or unknown zone id, so the device's zone is used then.
            val today = runCatching { LocalDate.now(ZoneId.of(timeZone)) }.getOrElse { LocalDate.now() }
            // Dates are sorted with duplicates removed, so each date either follows the current
            // end by one day or starts a new range. For example, 05-01, 05-02, 05-04 give
            // 05-01..05-02 and 05-04..05-04.
            val dates = holidays.mapNotNull { runCatching { LocalDate.parse(it.date) }.getOrNull() }.distinct().sorted()
            val ranges = mutableListOf<HolidayRange>()
            var start: LocalDate? = null
            var end: LocalDate? = null
            fun close() {
                val s = start ?: return
                val e = end ?: return
                ranges.add(HolidayRange(s.toString(), e.toString(), todayHoliday && !today.isBefore(s) && !today.isAfter(e)))
            }
            dates.forEach { date ->
                if (end != null && end!!.plusDays(1) == date) {
                    end = date
                } else {
                    close()
                    start = date
                    end = date
                }
            }
            // The last range is still open here. With no parseable dates, start is null and
            // nothing is added.
            close()
            return ranges
        }
    }
}
