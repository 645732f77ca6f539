package io.channel.plugin.android.store

import com.dordavel.channel.plugin.android.model.rest.AppMessenger
import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.CollectionState

/**
 * The messenger apps the channel can be reached through, from the lounge.
 */
class AppMessengerStore : Store() {

    /**
     * One shared instance comes from get(). reset() clears the list.
     */
    val appMessengers = CollectionState<AppMessenger>()

    override fun reset() {
        appMessengers.reset()
    }

    companion object {
        @JvmStatic
        fun get(): AppMessengerStore {
            return getInstance(AppMessengerStore::class.java)
        }
    }
}
