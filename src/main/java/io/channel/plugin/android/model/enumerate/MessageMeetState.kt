/*
 * Meeting message states that Gson maps from JSON names, covering the live, ended and
 * transcription phases.
 */
package io.channel.plugin.android.model.enumerate

import io.channel.com.google.gson.annotations.SerializedName

enum class MessageMeetState {
    @SerializedName("live")
    Live,

    @SerializedName("ended")
    Ended,

    @SerializedName("transcribed")
    Transcribed,

    @SerializedName("transcribing")
    Transcribing,

    @SerializedName("transcribeFailed")
    TranscribeFailed;

    /**
     * Only Live counts as live; Ended and every transcription state do not.
     */
    val isLive get() = this == Live
}
