/*
 * Builds a message content item that carries marketing and alertLevel alongside fields read from
 * an optional message.
 */
package io.channel.plugin.android.presentation.common.message.model

import com.dordavel.channel.plugin.android.model.rest.Marketing
import com.dordavel.channel.plugin.android.model.rest.Message
import io.channel.plugin.android.extension.orElse
import io.channel.plugin.android.model.api.parsedPlainText
import io.channel.plugin.android.model.enumerate.AlertLevel

/**
 * It never dims and never has a badge. chatId is read from the message, and orEmpty turns a
 * missing message or chatId into an empty string. With a null message, the timestamp uses the
 * orElse fallback of 0.
 */
internal class MessageContentItem(
    override val avatarUrl: String?,
    override val name: String?,
    val marketing: Marketing?,
    val alertLevel: AlertLevel?,
    message: Message?
) : BaseMessageContentItem(
    chatId = message?.chatId.orEmpty(),
    messageId = message?.id,
    plainText = message?.parsedPlainText,
    blocks = message?.blocks,
    files = message?.files,
    webPage = message?.webPage,
    buttons = message?.buttons,
    form = message?.form,
    timestamp = message?.createdAt.orElse(0L),
    badgeItem = null,
    isMessageDeleted = message?.isDeleted ?: false,
    shouldDim = false,
    messageMeet = message?.meet
)
