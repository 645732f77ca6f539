/*
 * Holds manager data in two states, a keyed entity map and a plain collection, and resets both
 * together; get looks up the instance through Store.getInstance with this class.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.CollectionState
import io.channel.plugin.android.store.state.EntityMapState

class ManagerStore : Store() {

    val managers = EntityMapState<Manager>()
    val operators = CollectionState<Manager>()

    override fun reset() {
        managers.reset()
        operators.reset()
    }

    companion object {
        @JvmStatic
        fun get(): ManagerStore {
            return getInstance(ManagerStore::class.java)
        }
    }
}
