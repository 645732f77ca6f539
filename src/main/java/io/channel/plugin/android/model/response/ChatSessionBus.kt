/*
 * Pairs a chat session with a flag that tells whether it was removed.
 */
package io.channel.plugin.android.model.response

import com.dordavel.channel.plugin.android.model.rest.Session

internal data class ChatSessionBus(
    val removed: Boolean,
    val session: Session
)
