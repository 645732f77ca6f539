/*
 * Converts an ISO-8601 date-time with an offset to epoch milliseconds, returning null when the
 * string does not parse.
 */
package io.channel.plugin.android.util

import java.time.OffsetDateTime
import java.time.format.DateTimeParseException

internal object DateTimeUtils {

    @JvmStatic
    fun isoDateToEpochMilli(isoDate: String): Long? = try {
        OffsetDateTime.parse(isoDate).toInstant().toEpochMilli()
    } catch (e: DateTimeParseException) {
        null
    }
}
