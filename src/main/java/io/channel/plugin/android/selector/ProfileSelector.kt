/*
 * Works out which profile represents a person or message author. Managers and bots are looked up
 * by id in their stores, and the channel profile from channel state is the fallback. Both methods
 * can still return null if the channel state holds null.
 */
package io.channel.plugin.android.selector

import com.dordavel.channel.plugin.android.model.rest.Message

import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.model.entity.ProfileEntity
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.ManagerStore

internal object ProfileSelector {
    @JvmStatic
    fun getProfile(
        personType: String?,
        personId: String?
    ): ProfileEntity? {
        var profile: ProfileEntity?

        // 매니저
        profile = if (personType == "manager") {
            val manager: Manager? = ManagerStore.get().managers[personId]
            // A manager flagged displayAsChannel is discarded so that the channel profile is used
            // instead. A null manager also yields null here, because null != true.
            manager.takeIf { it?.displayAsChannel != true }
        } else if (personType == "bot") { // 봇
            BotStore.get().bots[personId]
        } else {
            // Any other personType, including null, goes straight to the channel fallback.
            null
        }

        // 채널 (매니저/봇 둘 다 없다면)
        profile = profile ?: ChannelStore.get().channelState.get()

        return profile
    }

    @JvmStatic
    fun getMessageAuthorProfile(message: Message?): ProfileEntity? {
        // Here displayAsChannel is read from the message, not from the stored manager. A null
        // message, an unknown type or a missing id all end in the channel profile.
        var author: ProfileEntity? = null
        // message가 필요한 이유는 manager일 경우 displayAsChannel인 상태에서는
        // manager가 아닌 channel을 통해 프로필을 가져와야 한다.
        if (message == null) {
            // 아무것도 없으면 채널 프로필 데이터 전달
            author = null
        } else if (message.personType == "manager" && !message.displayAsChannel) {
            author = ManagerStore.get().managers[message.personId]
        } else if (message.personType == "bot") {
            author = BotStore.get().bots[message.personId]
        }

        if (author == null) {
            author = ChannelStore.get().channelState.get()
        }
        return author
    }
}
