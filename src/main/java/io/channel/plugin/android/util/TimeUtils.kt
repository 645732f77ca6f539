package io.channel.plugin.android.util

import android.content.Context
import com.dordavel.channel.plugin.android.open.option.Language
import com.dordavel.channel.plugin.android.util.ResUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeParseException
import java.util.Date
import java.util.Locale

internal object TimeUtils {

    @JvmStatic
    fun getCurrentTimestamp(): Long = System.currentTimeMillis()

    /**
     * A form's date value (yyyy-MM-dd), or null when there is none or it reads otherwise.
     */
    @JvmStatic
    fun parseDate(date: String?): LocalDate? = try {
        // Only ISO yyyy-MM-dd text parses. A null date gives null without an exception.
        date?.let(LocalDate::parse)
    } catch (e: DateTimeParseException) {
        null
    }

    /**
     * Date and time of [timestamp] in the plug-in's language; FULL shows both in their long forms.
     */
    @JvmStatic
    fun formatDatetime(context: Context, timestamp: Long, language: Language, strategy: DateFormatStrategy): String {
        val format = when (strategy) {
            // The locale comes from the language's string form. The date is given in long form and
            // the time in short form.
            DateFormatStrategy.FULL -> DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale(language.toString()))
        }
        return format.format(Date(timestamp))
    }

    /**
     * When a closed channel opens again, as the out-of-operation button says it: weekday and time, in 24-hour form
     * when the device uses it.
     */
    @JvmStatic
    fun formatOperationTime(context: Context, language: Language, is24HourFormat: Boolean, timestamp: Long): String {
        // In an English locale, 24-hour form gives "Mon 14:30", and otherwise "Mon 2:30 PM".
        val pattern = if (is24HourFormat) "EEE HH:mm" else "EEE h:mm a"
        val time = SimpleDateFormat(pattern, Locale(language.toString())).format(Date(timestamp))
        // The formatted time fills the placeholder of the localized next-operation-time string.
        return ResUtils.getString(context, "ch.new_chat.next_operation_time").format(time)
    }
}
