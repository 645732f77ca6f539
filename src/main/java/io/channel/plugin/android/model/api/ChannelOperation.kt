/*
 * Holds a channel's operating settings as read by Gson under the SerializedName keys: time zone,
 * holidays, scheduled time ranges, away option, next opening time and team ids. Its only logic is
 * a computed property that turns the reply-blocking settings into a duration each time it is read.
 */
package io.channel.plugin.android.model.api

import com.dordavel.channel.plugin.android.model.rest.TimeRange
import com.dordavel.channel.plugin.android.util.DurationUtils
import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.model.entity.Entity

data class ChannelOperation(
    @SerializedName("id")
    override val id: String,
    @SerializedName("channelId")
    val channelId: String?,
    @SerializedName("defaultOperation")
    val defaultOperation: Boolean,
    @SerializedName("timeZone")
    val timeZone: String,
    @SerializedName("holidays")
    val holidays: List<Holiday>?,
    @SerializedName("todayHoliday")
    val todayHoliday: Boolean?,
    @SerializedName("expectedResponseDelay")
    val expectedResponseDelay: String = "",
    @SerializedName("inOperation")
    val inOperation: Boolean = false,
    @SerializedName("operationTimeScheduling")
    val operationTimeScheduling: Boolean = false,
    @SerializedName("operationTimeRanges")
    val operationTimeRanges: List<TimeRange>? = null,
    @SerializedName("awayOption")
    val awayOption: String = "",
    @SerializedName("blockReplyingAfterClosed")
    val blockReplyingAfterClosed: Boolean = false,
    @SerializedName("blockReplyingAfterClosedTime")
    val blockReplyingAfterClosedTime: String? = null,
    @SerializedName("nextOperatingAt")
    val nextOperatingAt: Long? = null,
    @SerializedName("teamIds")
    val teamIds: List<String>? = null,
) : Entity {
    // Parsed duration of the closed-time block, or null when blocking is off or parsing fails
    val blockReplyingAfterClosedTimeDuration: Long?
        get() {
            // The time string counts only while blocking is on, so with the flag false any
            // blockReplyingAfterClosedTime value is ignored.
            val durationString = if (blockReplyingAfterClosed) blockReplyingAfterClosedTime else null
            // runCatching turns anything parse throws into null, so reading the property never
            // fails.
            return runCatching { DurationUtils.parse(durationString) }.getOrNull()
        }
}
