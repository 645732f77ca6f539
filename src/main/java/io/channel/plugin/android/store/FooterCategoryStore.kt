/*
 * Keeps footer categories keyed by string in a KeyMapState, in one shared instance returned by
 * get().
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.api.FooterCategory
import io.channel.plugin.android.store.state.KeyMapState
import io.channel.plugin.android.store.base.Store

internal class FooterCategoryStore : Store() {

    val footerCategoryMap = KeyMapState<String, FooterCategory>()

    /**
     * Reads the map's current contents; true while it holds no categories at all.
     */
    fun isEmpty(): Boolean = footerCategoryMap.get().isEmpty()

    override fun reset() {
        footerCategoryMap.reset()
    }

    companion object {
        @JvmStatic
        fun get(): FooterCategoryStore {
            return getInstance(FooterCategoryStore::class.java)
        }
    }
}
