/*
 * Holds one user chat profile state that starts as profile data over an empty map; reset is empty,
 * so the profile is kept across a store reset, and get uses Store.getInstance.
 */
package io.channel.plugin.android.store

import com.dordavel.channel.plugin.android.open.model.UserChatProfileData

import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.State

class UserChatProfileDataStore : Store() {

    val userChatProfile = State(UserChatProfileData(emptyMap()))

    override fun reset() {}

    companion object {
        @JvmStatic
        fun get(): UserChatProfileDataStore {
            return getInstance(UserChatProfileDataStore::class.java)
        }
    }
}
