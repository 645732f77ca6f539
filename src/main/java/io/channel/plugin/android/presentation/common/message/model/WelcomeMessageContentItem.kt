package io.channel.plugin.android.presentation.common.message.model

import io.channel.plugin.android.model.api.NestedMessage
import io.channel.plugin.android.model.entity.ProfileEntity

/**
 * The welcome message on the lounge's Home and who says it.
 */
internal class WelcomeMessageContentItem(
    override val avatarUrl: String?,
    override val name: String?,
    val plainText: String?,
    val message: NestedMessage?
) : ProfileEntity
