/*
 * Turns socket create, update, delete, typing and push events into updates of the shared stores
 * and posts on RxBus. Each event listener takes the first event argument as a JSONObject, reads
 * its "type" and "entity", and parses the entity with Gson. For most entity types it then upserts
 * the entity into its store and posts it. The optional "refers" object carries related bots,
 * managers, users and channel operations, which are stored or forwarded alongside the main entity.
 * Parse failures and exceptions end handling of that event quietly, leaving stores as they were.
 */
package io.channel.plugin.android.socket

import com.dordavel.channel.plugin.android.global.RxBus
import com.dordavel.channel.plugin.android.model.etc.Typing
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.Session
import com.dordavel.channel.plugin.android.model.rest.User
import com.dordavel.channel.plugin.android.model.rest.UserChat
import com.dordavel.channel.plugin.android.util.L
import com.dordavel.channel.plugin.android.util.ParseUtils
import com.dordavel.channel.plugin.android.util.TimeUtils

import io.channel.io.socket.emitter.Emitter
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.api.ChannelOperation
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.model.api.Team
import io.channel.plugin.android.model.etc.PopupMessage
import io.channel.plugin.android.model.response.ChatSessionBus
import io.channel.plugin.android.model.socket.UserChatSocketData
import io.channel.plugin.android.model.socket.UserSocketData
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ChannelOperationStore
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.GlobalStore
import io.channel.plugin.android.store.ManagerStore
import io.channel.plugin.android.store.PopupStore
import io.channel.plugin.android.store.TeamStore
import io.channel.plugin.android.store.UserStore

import org.json.JSONObject

/**
 * Shared singleton, so the listeners below can be registered once on a socket and all write into
 * the same global stores.
 */
object SocketInterceptor {

    /**
     * Only the first event argument is read; if it is missing or not a JSONObject, handleData
     * receives null and does nothing.
     */
    val onCreate = Emitter.Listener {
        handleData(it.getOrNull(0) as? JSONObject, DataAction.CREATE)
    }

    val onUpdate = Emitter.Listener {
        handleData(it.getOrNull(0) as? JSONObject, DataAction.UPDATE)
    }

    val onDelete = Emitter.Listener {
        handleData(it.getOrNull(0) as? JSONObject, DataAction.DELETE)
    }

    /**
     * Handles every create, update and delete event for every entity type; the action only changes
     * behaviour for chatSession and channelOperation, while other types upsert or set state the
     * same way whichever action arrived.
     */
    @Suppress("UNNECESSARY_SAFE_CALL")
    private fun handleData(obj: JSONObject?, action: DataAction) {
        if (obj == null) return
        // getString returns a nested object as its JSON text, so "entity" can be a JSON object
        // here and is decoded later by parseJson; an event missing "entity" or "type" is dropped
        // before logging.
        val entity = obj.getStringOrNull("entity") ?: return
        val type = obj.getStringOrNull("type") ?: return

        // With action UPDATE, type "bot" and entity id "7" this logs "+ onUpdate) bot (7): "
        // followed by the raw JSON.
        L.d("+ ${action.tag}) ${obj.getLogTag()} $obj")

        try {
            // A type not matched below falls through with no effect.
            when (type) {
                "message" -> {
                    val message = parseJson(entity, Message::class.java) ?: return
                    val refers = obj.getObjectOrNull("refers")

                    // Related records are stored before the message is posted, so subscribers that
                    // look up a sender in the stores can find it.
                    upsertStoreFromRefers(refers)

                    // A deleted message that is currently shown as the popup clears the popup, so
                    // the popup never points at a removed message.
                    if (message.isDeleted) {
                        val popupMessage = PopupStore.get().popupMessage.get()
                        if (popupMessage?.item?.messageId == message.id) {
                            PopupStore.get().popupMessage.set(null)
                        }
                    }
                    RxBus.post(message)
                }
                "manager" -> {
                    val manager = parseJson(entity, Manager::class.java) ?: return

                    ManagerStore.get().managers.upsert(manager)
                    RxBus.post(manager)
                }
                "user" -> {
                    val user = parseJson(entity, User::class.java) ?: return
                    // Of the refers here, only manager and bot are written to stores; userChat,
                    // session and message are only forwarded inside UserSocketData.
                    val refers = obj.getObjectOrNull("refers")
                    val userChat = refers?.getStringOrNull("userChat")
                        ?.let { json ->
                            parseJson(json, UserChat::class.java)
                        }
                    val session = refers?.getStringOrNull("chatSession")
                        ?.let { json ->
                            parseJson(json, Session::class.java)
                        }
                    val message = refers?.getStringOrNull("message")
                        ?.let { json ->
                            parseJson(json, Message::class.java)
                        }
                    val manager = refers?.getStringOrNull("manager")
                        ?.let { json ->
                            parseJson(json, Manager::class.java)
                        }?.also {
                            ManagerStore.get().managers.upsert(it)
                        }
                    val bot = refers?.getStringOrNull("bot")
                        ?.let { json ->
                            parseJson(json, Bot::class.java)
                        }?.also {
                            BotStore.get().bots.upsert(it)
                        }

                    // The event is posted before UserStore is updated with the new user.
                    RxBus.post(
                        UserSocketData(
                        user = user,
                        userChat = userChat,
                        session = session,
                        message = message,
                        manager = manager,
                        bot = bot
                    ))

                    UserStore.get().user.set(user)
                }
                "channel" -> {
                    val channel = parseJson(entity, Channel::class.java) ?: return

                    ChannelStore.get().channelState.set(channel)

                    // Any referenced channel operation is stored after the channel state is
                    // replaced.
                    val refers = obj.getObjectOrNull("refers")
                    val channelOperation = refers?.getStringOrNull("channelOperation")
                        ?.let { json ->
                            parseJson(json, ChannelOperation::class.java)
                        }

                    ChannelOperationStore.get().channelOperations.upsert(channelOperation)

                    RxBus.post(channel)
                }
                "bot" -> {
                    val bot = parseJson(entity, Bot::class.java) ?: return

                    BotStore.get().bots.upsert(bot)

                    RxBus.post(bot)
                }
                "team" -> {
                    val team = parseJson(entity, Team::class.java) ?: return
                    val refers = obj.getObjectOrNull("refers")
                    val channelOperation = refers?.getStringOrNull("channelOperation")
                        ?.let { json ->
                            parseJson(json, ChannelOperation::class.java)
                        }

                    TeamStore.get().teams.upsert(team)
                    ChannelOperationStore.get().channelOperations.upsert(channelOperation)
                }
                "userChat" -> {
                    val userChat = parseJson(entity, UserChat::class.java) ?: return
                    val refers = obj.getObjectOrNull("refers")
                    val message = refers?.getStringOrNull("message")?.let {
                        parseJson(it, Message::class.java)
                    }
                    val manager = refers?.getStringOrNull("manager")
                        ?.let { json ->
                            parseJson(json, Manager::class.java)
                        }?.also {
                            ManagerStore.get().managers.upsert(it)
                        }
                    val bot = refers?.getStringOrNull("bot")
                        ?.let { json ->
                            parseJson(json, Bot::class.java)
                        }?.also {
                            BotStore.get().bots.upsert(it)
                        }

                    val channelOperation = refers?.getStringOrNull("channelOperation")
                        ?.let { json ->
                            parseJson(json, ChannelOperation::class.java)
                        }
                    ChannelOperationStore.get().channelOperations.upsert(channelOperation)

                    RxBus.post(userChat)
                    RxBus.post(UserChatSocketData(
                        userChat = userChat,
                        message = message,
                        manager = manager,
                        bot = bot
                    ))
                }
                "chatSession" -> {
                    val session = parseJson(entity, Session::class.java) ?: return
                    // Sessions whose personType is not "user" are ignored entirely, including
                    // their refers.
                    if (session.personType == "user") {
                        val refers = obj.getObjectOrNull("refers")

                        upsertStoreFromRefers(refers)

                        // A DELETE event is reported as removed = true; create and update both
                        // report removed = false.
                        RxBus.post(ChatSessionBus(removed = action == DataAction.DELETE, session = session))
                    }
                }
                "channelOperation" -> {
                    val channelOperation = parseJson(entity, ChannelOperation::class.java) ?: return
                    // Deletion only needs the parsed id; any other action replaces or inserts the
                    // full operation.
                    if (action == DataAction.DELETE) {
                        ChannelOperationStore.get().channelOperations.removeByKey(channelOperation.id)
                    } else {
                        ChannelOperationStore.get().channelOperations.upsert(channelOperation)
                    }
                }
            }
        } catch (ex: Exception) {
            // Only the exception message is logged; stores already written earlier in this event
            // stay written.
            L.e(ex.message)
        }
    }

    val onTyping = Emitter.Listener {
        // The whole first argument is parsed as the Typing object, and refers are read from the
        // same argument.
        parseJson(it.getOrNull(0)?.toString(), Typing::class.java)?.let { typing ->
            typing.createdAt = TimeUtils.getCurrentTime()

            // On typing, only extract refers
            val refers = (it.getOrNull(0) as? JSONObject)?.getObjectOrNull("refers")
            // createdAt is stamped with the local time on receipt, replacing any value parsed from
            // the payload, before refers are stored and the typing event is posted.
            upsertStoreFromRefers(refers)

            RxBus.post(typing)
        }
    }

    /**
     * Push events store their refers first, whatever their type, and only message pushes can raise
     * a popup.
     */
    val onPush = Emitter.Listener {
        try {
            val data = it.getOrNull(0) as? JSONObject ?: return@Listener
            val refers = data.getObjectOrNull("refers")

            upsertStoreFromRefers(refers)

            // getString throws if "entity" is absent; the catch below then logs and skips the
            // popup.
            if (data.getStringOrNull("type") == "message") {
                val message = parseJson(
                    data.getString("entity"),
                    Message::class.java
                )
                val userChat = refers?.getStringOrNull("userChat")?.let { json ->
                    parseJson(json, UserChat::class.java)
                }

                // The popup is set only while messengerState holds false and the message parsed;
                // userChat may be null.
                if (!GlobalStore.get().messengerState.get() && message != null) {
                    PopupStore.get().popupMessage.set(PopupMessage.newInstance(message, userChat))
                }
            }
        } catch (e: Exception) {
            L.e(e.message)
        }
    }

    /**
     * Writes referenced bots, managers and the user into their stores in that order; a missing or
     * unparsable entry is skipped without affecting the others.
     */
    private fun upsertStoreFromRefers(refers: JSONObject?) {
        if (refers == null) return

        refers.getStringOrNull("bot")?.let { json ->
            parseJson(json, Bot::class.java)
        }?.let {
            BotStore.get().bots.upsert(it)
        }

        refers.getStringOrNull("manager")?.let { json ->
            parseJson(json, Manager::class.java)
        }?.let {
            ManagerStore.get().managers.upsert(it)
        }

        // The parsed userChat is not stored or returned.
        refers.getStringOrNull("userChat")?.let { json ->
            parseJson(json, UserChat::class.java)
        }

        refers.getStringOrNull("user")?.let { json ->
            parseJson(json, User::class.java)
        }?.let {
            UserStore.get().user.set(it)
        }
    }

    /**
     * Returns null both for a null input and for any Gson failure, so callers treat bad JSON and
     * absent JSON the same way.
     */
    private fun <T> parseJson(entity: String?, target: Class<T>): T? {
        if (entity == null) return null
        return try {
            ParseUtils.getCustomGson().fromJson(entity, target)
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * The tag only labels the log line in handleData.
     */
    private enum class DataAction(val tag: String) {
        CREATE("onCreate"),
        UPDATE("onUpdate"),
        DELETE("onDelete"),
    }
}

/**
 * Builds a log prefix from "type" and the id inside the "entity" object: type "message" with
 * entity {"id":"42"} gives "message (42): ". If either key is missing, or the entity is not an
 * object, the thrown exception is caught and the prefix is "".
 */
fun JSONObject.getLogTag(): String {
    return try {
        val type = getStringOrNull("type")!!
        val entityObject = getObjectOrNull("entity")!!
        val id = entityObject.getStringOrNull("id")!!

        String.format("%s (%s): ", type, id)
    } catch (ex: Exception) {
        ""
    }
}

/**
 * Returns null only when the key is absent; a present key is read with getString.
 */
fun JSONObject.getStringOrNull(key: String): String? =
    if (has(key)) getString(key) else null

fun JSONObject.getObjectOrNull(key: String): JSONObject? =
    if (has(key)) getJSONObject(key) else null
