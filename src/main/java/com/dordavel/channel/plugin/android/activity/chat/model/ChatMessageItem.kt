package com.dordavel.channel.plugin.android.activity.chat.model

import com.dordavel.channel.plugin.android.activity.chat.type.MessageType
import com.dordavel.channel.plugin.android.model.rest.Message

/**
 * A message the server holds; a message with a form is a FORM row, the user's own messages are USER rows, the
 * others HOST rows.
 */
class ChatMessageItem(val message: Message) : ConnectableMessageItem() {

    /**
     * A message without createdAt gets 0, so it keys below every message that has a timestamp.
     */
    override val primaryKey: Long
        get() = message.createdAt ?: 0L

    /**
     * requestId comes first so the server's message keeps the key of the pending send it replaces.
     */
    override val secondaryKey: String?
        get() = message.requestId ?: message.id

    override val createdAt: Long?
        get() = message.createdAt

    override val type: MessageType
        get() = when {
            // A form wins over the person type, so a user's form message is still a FORM row.
            message.form != null -> MessageType.FORM
            message.personType == "user" -> MessageType.USER
            else -> MessageType.HOST
        }

    /**
     * A pending send is always the user's own, so it joins only USER rows.
     */
    override fun isSamePerson(item: Any?): Boolean = when (item) {
        is ChatMessageItem -> item.message.personType == message.personType &&
                item.message.personId == message.personId
        is SendItem -> type == MessageType.USER
        else -> false
    }
}
