/*
 * Holds channel operations in an entity map, in one shared instance returned by get(). reset()
 * resets the map.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.api.ChannelOperation
import io.channel.plugin.android.store.state.EntityMapState
import io.channel.plugin.android.store.base.Store

internal class ChannelOperationStore : Store() {

    val channelOperations = EntityMapState<ChannelOperation>()

    override fun reset() {
        channelOperations.reset()
    }

    companion object {
        @JvmStatic
        fun get(): ChannelOperationStore {
            return getInstance(ChannelOperationStore::class.java)
        }
    }
}
