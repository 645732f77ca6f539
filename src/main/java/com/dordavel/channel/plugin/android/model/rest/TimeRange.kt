package com.dordavel.channel.plugin.android.model.rest

import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.enumerate.DayOfWeek

/**
 * Operating hours on some days of the week, in minutes of the day.
 */
class TimeRange {
  val dayOfWeeks: List<String>? = null
  val from: Int = 0
  val to: Int = 0

  val dayOfWeeksMessage: String
    get() = dayOfWeeks.orEmpty().joinToString(", ") { day ->
      val dayOfWeek = DayOfWeek.values().firstOrNull { it.name.startsWith(day, ignoreCase = true) } ?: DayOfWeek.Sunday
      ResUtils.getString(dayOfWeek.key) ?: day
    }
}
