/*
 * Holds the current Channel in a single State with no default value, shared through get(). reset()
 * resets it.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.store.state.State
import io.channel.plugin.android.store.base.Store

internal class ChannelStore : Store() {

    val channelState = State<Channel>()

    override fun reset() {
        channelState.reset()
    }

    companion object {
        @JvmStatic
        fun get(): ChannelStore {
            return getInstance(ChannelStore::class.java)
        }
    }
}
