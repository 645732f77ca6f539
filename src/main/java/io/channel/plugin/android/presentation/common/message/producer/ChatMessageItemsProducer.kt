/*
 * Keeps an in-memory model of the user's chats. handleResponse feeds it from a full API answer,
 * and the other handle methods feed it from later socket and store events. Each handler updates
 * its maps and then calls produce, which rebuilds the entire row list, so every call yields a
 * complete list rather than a change. Writers are looked up first in the managers and bots held
 * here, then in ManagerStore and BotStore. initialize should run before any event so that the
 * channel and default bot come from the stores.
 */
package io.channel.plugin.android.presentation.common.message.producer

import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.Session
import com.dordavel.channel.plugin.android.model.rest.UserChat
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.model.entity.ProfileEntity
import io.channel.plugin.android.presentation.common.message.model.BadgeItem
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.ManagerStore

/**
 * Folds chats, their sessions, their last messages and the people who wrote them into list rows, newest first,
 * and hands every new list to onItems.
 */
internal class ChatMessageItemsProducer(
    private val onItems: (List<ChatMessageContentItem>) -> Unit
) {
    /**
     * Insertion order breaks ties, since sortedByDescending is stable and keeps chats with equal
     * updatedAt in this order.
     */
    private val userChats = LinkedHashMap<String, UserChat>()
    /**
     * Keyed by chat id, like lastMessages.
     */
    private val sessions = HashMap<String, Session>()
    private val lastMessages = HashMap<String, Message>()
    private val managers = HashMap<String, Manager>()
    private val bots = HashMap<String, Bot>()
    // Left chats stay out even when a late socket event names them again.
    private val deletedChatIds = HashSet<String>()
    private var channel: Channel? = null
    private var defaultBotId: String? = null

    /**
     * Does not produce; the first list comes from the next handler call.
     */
    fun initialize() {
        channel = ChannelStore.get().channelState.get()
        defaultBotId = BotStore.get().defaultBotId.get()
    }

    /**
     * Managers, bots, channel and deletedChatIds survive a reset, so a chat deleted before it
     * stays filtered out afterwards. Nothing is produced.
     */
    fun reset() {
        userChats.clear()
        sessions.clear()
        lastMessages.clear()
    }

    fun handleDefaultBotId(botId: String?) {
        defaultBotId = botId
        produce()
    }

    fun handleResponse(
        userChats: List<UserChat>,
        sessions: List<Session>,
        messages: List<Message>,
        managers: List<Manager>,
        bots: List<Bot>
    ) {
        managers.forEach { this.managers[it.id] = it }
        bots.forEach { this.bots[it.id] = it }
        // Deleted chats are skipped here, but their sessions and messages below are still stored;
        // produce ignores them because it walks only userChats.
        userChats.filter { it.id !in deletedChatIds }.forEach { this.userChats[it.id] = it }
        // A session whose chatId is null is ignored by putSession.
        sessions.forEach { putSession(it.chatId, it) }
        messages.forEach(::putMessage)
        produce()
    }

    fun handleUserChatSocketData(userChat: UserChat, message: Message?, manager: Manager?, bot: Bot?) {
        // The whole event is dropped, including its manager and bot.
        if (userChat.id in deletedChatIds) return
        manager?.let { managers[it.id] = it }
        bot?.let { bots[it.id] = it }
        userChats[userChat.id] = userChat
        message?.let(::putMessage)
        produce()
    }

    /**
     * A null session removes the chat's session, which clears its badge. A null chatId changes
     * nothing but still produces a list.
     */
    fun handleSession(chatId: String?, session: Session?) {
        putSession(chatId, session)
        produce()
    }

    fun handleMessage(message: Message) {
        putMessage(message)
        produce()
    }

    fun handleManager(manager: Manager) {
        managers[manager.id] = manager
        produce()
    }

    fun handleBot(bot: Bot) {
        bots[bot.id] = bot
        produce()
    }

    fun handleChannel(channel: Channel) {
        this.channel = channel
        produce()
    }

    /**
     * Removes the chat from every per-chat map and remembers its id, so a later handleResponse or
     * socket event cannot bring it back.
     */
    fun handleUserChatDelete(chatId: String) {
        deletedChatIds.add(chatId)
        userChats.remove(chatId)
        sessions.remove(chatId)
        lastMessages.remove(chatId)
        produce()
    }

    private fun putSession(chatId: String?, session: Session?) {
        if (chatId == null) return
        if (session == null) sessions.remove(chatId) else sessions[chatId] = session
    }

    // Keeps only the newest message of each chat.
    private fun putMessage(message: Message) {
        val chatId = message.chatId ?: return
        val old = lastMessages[chatId]
        // A message with an equal or later createdAt replaces the old one, and a missing time
        // counts as 0. Example: an old message at 100 is replaced by a new one at 100, but not by
        // one with no createdAt.
        if (old == null || (old.createdAt ?: 0L) <= (message.createdAt ?: 0L)) {
            lastMessages[chatId] = message
        }
    }

    private fun produce() {
        val items = userChats.values.map { userChat ->
            val message = lastMessages[userChat.id]
            val person = writerOf(userChat, message)
            val session = sessions[userChat.id]
            // updatedAt is the later of the chat's update time and its last message's time, or 0
            // when both are missing. Alert wins over Unread, so a session with alert 2 and unread
            // 5 shows Alert(2).
            ChatMessageContentItem(
                avatarUrl = person?.avatarUrl,
                name = person?.name,
                updatedAt = maxOf(userChat.updatedAt ?: 0L, message?.createdAt ?: 0L),
                isAi = false,
                badgeItem = when {
                    (session?.alert ?: 0) > 0 -> BadgeItem.Alert(session!!.alert)
                    (session?.unread ?: 0) > 0 -> BadgeItem.Unread(session!!.unread)
                    else -> null
                },
                userChat = userChat,
                message = message
            )
        }.sortedByDescending { it.updatedAt }
        onItems(items)
    }

    // The manager or bot who wrote last, else the chat's assignee, else the default bot, else the channel.
    private fun writerOf(userChat: UserChat, message: Message?): ProfileEntity? {
        // A message whose personType is neither manager nor bot gives no writer here, so the
        // fallback chain below decides.
        val writer: ProfileEntity? = when (message?.personType) {
            "manager" -> message.personId?.let { managers[it] ?: ManagerStore.get().managers[it] }
            "bot" -> message.personId?.let { bots[it] ?: BotStore.get().bots[it] }
            else -> null
        }
        // Each step looks in this producer's maps first and then in the global store. channel
        // comes last, so the result is null only when no channel is held.
        return writer
            ?: userChat.assigneeId?.let { managers[it] ?: ManagerStore.get().managers[it] }
            ?: defaultBotId?.let { bots[it] ?: BotStore.get().bots[it] }
            ?: channel
    }
}
