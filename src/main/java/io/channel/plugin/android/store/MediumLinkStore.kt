/*
 * Holds one collection of medium links, which reset resets; get looks up the instance through
 * Store.getInstance with this class.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.api.MediumLink
import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.CollectionState

class MediumLinkStore : Store() {

    val mediumLinks = CollectionState<MediumLink>()

    override fun reset() {
        mediumLinks.reset()
    }

    companion object {
        @JvmStatic
        fun get(): MediumLinkStore {
            return getInstance(MediumLinkStore::class.java)
        }
    }
}
