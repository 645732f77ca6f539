/*
 * Defines the fields that every message content item carries, from text, blocks, files and buttons
 * to timestamp, badge and dim state. Views can therefore read any subtype the same way. Subclasses
 * fill these fields from their own sources.
 */
package io.channel.plugin.android.presentation.common.message.model

import com.dordavel.channel.plugin.android.model.rest.Block
import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.model.rest.WebPage
import io.channel.plugin.android.model.api.Button
import io.channel.plugin.android.model.api.MessageMeet
import io.channel.plugin.android.model.entity.Form
import io.channel.plugin.android.model.entity.ProfileEntity

/**
 * Sealed, so subtypes must live in this package and module. The ProfileEntity members avatarUrl
 * and name are left to the subclasses.
 */
internal sealed class BaseMessageContentItem(
    val chatId: String,
    val messageId: String?,
    val plainText: String?,
    val blocks: List<Block>?,
    val files: List<File>?,
    val webPage: WebPage?,
    val buttons: List<Button>?,
    val form: Form?,
    val timestamp: Long,
    val badgeItem: BadgeItem?,
    val isMessageDeleted: Boolean,
    val shouldDim: Boolean,
    val messageMeet: MessageMeet?
) : ProfileEntity
