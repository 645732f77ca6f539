/*
 * Keeps the bots in an entity map, along with the default bot's id, in one shared instance reached
 * through get(). reset() resets both states.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.store.state.EntityMapState
import io.channel.plugin.android.store.state.State
import io.channel.plugin.android.store.base.Store

internal class BotStore : Store() {

    val bots = EntityMapState<Bot>()
    /**
     * Created without a default value.
     */
    val defaultBotId = State<String>()

    override fun reset() {
        bots.reset()
        defaultBotId.reset()
    }

    companion object {
        @JvmStatic
        fun get(): BotStore {
            return getInstance(BotStore::class.java)
        }
    }
}
