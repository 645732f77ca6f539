/*
 * Maps a 1-based weekday index, Sunday first, to a constant carrying a key string.
 */
package io.channel.plugin.android.enumerate

import io.channel.plugin.android.extension.orElse

/**
 * 1: Sunday
 * 2: Monday
 * 3: Tuesday
 * 4: Wednesday
 * 5: Thursday
 * 6: Friday
 * 7: Saturday
 */
enum class DayOfWeek(
    private val index: Int,
    val key: String,
) {
    Sunday(1, "ch.day_of_week.sun"),
    Monday(2, "ch.day_of_week.mon"),
    Tuesday(3, "ch.day_of_week.tue"),
    Wednesday(4, "ch.day_of_week.wed"),
    Thursday(5, "ch.day_of_week.thu"),
    Friday(6, "ch.day_of_week.fri"),
    Saturday(7, "ch.day_of_week.sat");

    companion object {
        /**
         * Lets Java callers call fromIndex on DayOfWeek directly.
         */
        @JvmStatic
        fun fromIndex(index: Int?): DayOfWeek {
            // Null or any index outside 1..7 falls back to Sunday, so 0 gives Sunday.
            return values().find { it.index == index }.orElse(Sunday)
        }
    }
}
