/*
 * Holds the current user in one state, which reset resets; get looks up the instance through
 * Store.getInstance.
 */
package io.channel.plugin.android.store

import com.dordavel.channel.plugin.android.model.rest.User

import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.State

class UserStore : Store() {

    /**
     * The checker returns true when either user is null, else only for a strictly higher version:
     * old 5 and new 6 give true, equal versions give false.
     */
    val user = State<User>(stateDiffChecker = { oldbie, newbie ->
        if (oldbie == null || newbie == null) true
        else oldbie.version < newbie.version
    })

    override fun reset() {
        user.reset()
    }

    companion object {
        @JvmStatic
        fun get(): UserStore {
            return getInstance(UserStore::class.java)
        }
    }
}
