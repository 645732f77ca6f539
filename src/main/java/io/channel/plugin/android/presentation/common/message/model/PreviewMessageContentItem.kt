/*
 * Builds a message content item directly from given values rather than from a message, for callers
 * that already hold each field.
 */
package io.channel.plugin.android.presentation.common.message.model

import com.dordavel.channel.plugin.android.model.rest.Block
import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.model.rest.WebPage
import io.channel.plugin.android.model.api.Button
import io.channel.plugin.android.model.api.MessageMeet
import io.channel.plugin.android.model.entity.Form

/**
 * Arguments pass by position to the base constructor, so this call must follow the base parameter
 * order. badgeItem is third in this constructor but goes tenth in the base, and any reordering
 * would silently swap fields of the same type.
 */
internal class PreviewMessageContentItem(
    override val avatarUrl: String?,
    override val name: String?,
    badgeItem: BadgeItem?,
    chatId: String,
    messageId: String?,
    plainText: String?,
    blocks: List<Block>?,
    files: List<File>?,
    webPage: WebPage?,
    buttons: List<Button>?,
    form: Form?,
    timestamp: Long,
    isMessageDeleted: Boolean,
    shouldDim: Boolean,
    messageMeet: MessageMeet?
) : BaseMessageContentItem(
    chatId,
    messageId,
    plainText,
    blocks,
    files,
    webPage,
    buttons,
    form,
    timestamp,
    badgeItem,
    isMessageDeleted,
    shouldDim,
    messageMeet
)
