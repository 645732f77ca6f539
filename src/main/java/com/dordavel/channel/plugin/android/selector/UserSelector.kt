package com.dordavel.channel.plugin.android.selector

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.model.rest.User
import com.dordavel.channel.plugin.android.store.binder.Binder1
import io.channel.plugin.android.store.UserStore

/**
 * A null user is dropped, so the action always receives a non-null User.
 */
internal object UserSelector {

    /** The booted user, each time it changes; nothing while there is none. */
    @JvmStatic
    fun bindUser(action: (User) -> Unit): Binder =
        Binder1(UserStore.get().user).bind { user -> user?.let(action) }
}
