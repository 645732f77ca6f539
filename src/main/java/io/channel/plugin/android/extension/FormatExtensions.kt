/*
 * Turns any value into display text for a DataType: booleans become localized yes/no strings,
 * datetimes given as epoch millis or ISO strings become full-format dates in the current settings
 * language, and everything else falls back to toString, with null staying null.
 */
package io.channel.plugin.android.extension

import android.content.Context
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.model.enumerate.DataType
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.util.DateFormatStrategy
import io.channel.plugin.android.util.DateTimeUtils
import io.channel.plugin.android.util.TimeUtils

/**
 * dataType 의 형식에 맞게 receiver 를 포매팅합니다.
 *
 * @param context Context
 * @param dataType [DataType]
 */
internal fun Any?.format(context: Context, dataType: DataType): String? {
    return when(dataType) {
        // Only real Boolean values match here, so the string "true" is shown as-is through
        // toString.
        DataType.BOOLEAN -> when(this) {
            true -> ResUtils.getString(context, "ch.profile_form.boolean.yes")
            false -> ResUtils.getString(context, "ch.profile_form.boolean.no")
            else -> this?.toString()
        }
        DataType.DATETIME -> {
            val language = SettingsStore.get().language.get()
            when (this) {
                is Long -> TimeUtils.formatDatetime(context, this, language, DateFormatStrategy.FULL)
                is String -> {
                    // When the ISO string cannot be parsed to epoch millis, the raw string is
                    // returned unchanged.
                    DateTimeUtils.isoDateToEpochMilli(this)?.let {
                        TimeUtils.formatDatetime(context, it, language, DateFormatStrategy.FULL)
                    } ?: this
                }
                else -> this?.toString()
            }
        }
        else -> this?.toString()
    }
}
