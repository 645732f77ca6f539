package com.dordavel.channel.plugin.android.activity.chat.model

import com.dordavel.channel.plugin.android.activity.chat.type.MessageType

/**
 * A row of the message list: ordered by primaryKey then createdAt, told apart by secondaryKey.
 */
interface MessageItem {
    /**
     * Pending sends key at or next to Long.MAX_VALUE, above any timestamp.
     */
    val primaryKey: Long
    val secondaryKey: String?
    val createdAt: Long?
    val type: MessageType
}
