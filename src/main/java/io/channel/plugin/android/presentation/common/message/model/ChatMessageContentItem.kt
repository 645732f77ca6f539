/*
 * Builds a message content item for a user chat from an optional message. It takes the chat id
 * from the chat and every other content field from the message.
 */
package io.channel.plugin.android.presentation.common.message.model

import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.UserChat
import io.channel.plugin.android.extension.orElse
import io.channel.plugin.android.model.api.parsedPlainText
import io.channel.plugin.android.model.api.UserChatState

/**
 * With a null message, text, blocks, files and buttons are null, the timestamp uses the orElse
 * fallback of 0, and the item is not deleted. It dims when the message is deleted or the chat's
 * state is Closed, so a closed chat dims even with no message.
 */
internal class ChatMessageContentItem(
    override val avatarUrl: String?,
    override val name: String?,
    val updatedAt: Long,
    val isAi: Boolean,
    badgeItem: BadgeItem?,
    val userChat: UserChat,
    message: Message?
) : BaseMessageContentItem(
    chatId = userChat.id,
    messageId = message?.id,
    plainText = message?.parsedPlainText,
    blocks = message?.blocks,
    files = message?.files,
    webPage = message?.webPage,
    buttons = message?.buttons,
    form = message?.form,
    timestamp = message?.createdAt.orElse(0L),
    badgeItem = badgeItem,
    isMessageDeleted = message?.isDeleted ?: false,
    shouldDim = message?.isDeleted == true || userChat.state == UserChatState.Closed,
    messageMeet = message?.meet
)
