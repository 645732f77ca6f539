package com.dordavel.channel.plugin.android.model.rest

import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.enumerate.DayOfWeek

/**
 * Operating hours on one day of the week ("mon".."sun"), in minutes of the day.
 */
class TimeRange {
  val dayOfWeek: String? = null
  val from: Int = 0
  val to: Int = 0

  /**
   * Matches the first DayOfWeek whose name starts with dayOfWeek, case ignored; with no match the
   * raw value shows, null as "".
   */
  val dayOfWeeksMessage: String
    get() = DayOfWeek.values().firstOrNull { dayOfWeek != null && it.name.startsWith(dayOfWeek, ignoreCase = true) }
      ?.let { ResUtils.getString(it.key) }
      ?: dayOfWeek.orEmpty()
}
