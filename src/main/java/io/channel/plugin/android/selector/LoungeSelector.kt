/*
 * Builds the lounge welcome message from four store states. It checks three sources in a fixed
 * priority: an ALF quick-publish welcome message, then a workflow entry message, then the
 * channel's own welcome message chosen by the user's language. The avatar and name come from a bot
 * when one resolves and otherwise from the channel. When none of the three conditions holds, the
 * action is not called.
 */
package io.channel.plugin.android.selector

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.model.rest.User
import com.dordavel.channel.plugin.android.selector.BotSelector
import com.dordavel.channel.plugin.android.store.binder.Binder4
import com.dordavel.rx.functions.Action1

import io.channel.plugin.android.extension.orElse
import io.channel.plugin.android.model.api.AlfQuickPublish
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.api.NestedMessage
import io.channel.plugin.android.model.api.WorkflowEntry
import io.channel.plugin.android.presentation.common.message.model.WelcomeMessageContentItem
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.FeatureStore
import io.channel.plugin.android.store.UserStore
import io.channel.plugin.android.store.WorkflowEntryStore

internal object LoungeSelectorKt {

    @JvmStatic
    fun bindWelcomeMessage(action: Action1<WelcomeMessageContentItem>): Binder {
        val channelState = ChannelStore.get().channelState
        val workflowEntryState = WorkflowEntryStore.get().workflowEntry
        val userState = UserStore.get().user
        val alfQuickPublishState = FeatureStore.get().alfQuickPublishState

        // The lambda receives all four values as nullable, so each branch checks for null before
        // it reads anything.
        return Binder4(
            channelState,
            workflowEntryState,
            userState,
            alfQuickPublishState
        ).bind { channel: Channel?,
            workflowEntry: WorkflowEntry?,
            user: User?,
            alfQuickPublish: AlfQuickPublish? ->
            if (alfQuickPublish?.welcomeMessage != null) {
                // Fallback chain: the quick-publish bot, then the default bot, then the channel.
                // If all three are null, the avatar and name are sent as null.
                val entity = alfQuickPublish.bot ?: BotSelector.getDefaultBot() ?: channel
                // The message's plainText becomes the preview text, and the whole message is
                // passed as the content.
                action.call(
                    WelcomeMessageContentItem(
                        entity?.avatarUrl,
                        entity?.name,
                        alfQuickPublish.welcomeMessage.plainText,
                        alfQuickPublish.welcomeMessage
                    )
                )
            } else if (workflowEntry?.message != null) {
                val bot: Bot? = workflowEntry.bot
                // The workflow's bot is matched by its defaultName. When that lookup gives null,
                // the default bot and then the channel are used.
                val entity = (BotSelector.getBotByName(bot?.defaultName) ?: BotSelector.getDefaultBot()) ?: channel
                action.call(
                    WelcomeMessageContentItem(
                        entity?.avatarUrl,
                        entity?.name,
                        workflowEntry.message.plainText,
                        workflowEntry.message,
                    )
                )
            } else if (channel != null && user != null) {
                // This branch needs both channel and user. Because the channel is non-null, entity
                // cannot be null here, while the welcome message, and so both text and content,
                // may still be null.
                val welcomeMessage: NestedMessage? = getWelcomeMessage(channel, user)
                val entity = BotSelector.getDefaultBot() ?: channel
                action.call(
                    WelcomeMessageContentItem(
                        entity.avatarUrl,
                        entity.name,
                        welcomeMessage?.previewText,
                        welcomeMessage
                    )
                )
            }
        }
    }

    /**
     * The localized entry is null when the i18n map is null, the user's language is null, or the
     * map has no key for that language. That entry is passed together with the channel's default
     * welcomeMessage to orElse.
     */
    private fun getWelcomeMessage(channel: Channel, user: User): NestedMessage? {
        val i18nMessage: NestedMessage? = if (channel.welcomeMessageI18nMap != null) {
            user.language?.let { channel.welcomeMessageI18nMap?.get(it) }
        } else {
            null
        }
        val welcomeMessage: NestedMessage? = channel.welcomeMessage
        return i18nMessage.orElse(welcomeMessage)
    }
}
