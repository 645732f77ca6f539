/*
 * Holds two string states and a boolean flag that starts false; get looks up the instance through
 * Store.getInstance.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.BooleanState
import io.channel.plugin.android.store.state.State

class PageStore : Store() {

    val page = State<String>()
    val isPageApplied = BooleanState(false)
    val defaultTrackActivityName = State<String>()

    /**
     * reset is empty, so all three values, isPageApplied included, are kept across a store reset.
     */
    override fun reset() {}

    companion object {
        @JvmStatic
        fun get(): PageStore {
            return getInstance(PageStore::class.java)
        }
    }
}
