/*
 * Holds a meet's entity id, its state and an optional front, which defaults to null.
 */
package io.channel.plugin.android.model.api

import io.channel.plugin.android.model.entity.Entity
import io.channel.plugin.android.model.enumerate.MessageMeetState

data class MessageMeet(
    override val id: String,
    val state: MessageMeetState,
    val front: MeetFront? = null
) : Entity
