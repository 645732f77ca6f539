/*
 * Holds the single popup message state, which reset resets; get looks up the instance through
 * Store.getInstance.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.etc.PopupMessage
import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.State

internal class PopupStore : Store() {

    /**
     * The checker returns true when either message is null, otherwise only when the new priority
     * is at least the old one, so old 3 and new 2 give false.
     */
    val popupMessage = State<PopupMessage>(
        stateDiffChecker = { oldbie, newbie ->
            if (oldbie == null || newbie == null) true
            else newbie.getPriority() >= oldbie.getPriority()
        }
    )

    override fun reset() {
        popupMessage.reset()
    }

    companion object {
        @JvmStatic
        fun get(): PopupStore {
            return getInstance(PopupStore::class.java)
        }
    }
}
