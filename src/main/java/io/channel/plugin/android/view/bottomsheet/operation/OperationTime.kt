package io.channel.plugin.android.view.bottomsheet.operation

/**
 * Operating hours of some days of the week, e.g. "Mon" and "09:00 - 18:00".
 */
data class OperationTime(
    val dayOfWeeksMessage: String,
    val timeRange: String,
)
