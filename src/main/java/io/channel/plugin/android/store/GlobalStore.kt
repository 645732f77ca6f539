/*
 * Holds two flags shared across the plug-in, both starting false: messengerState, which
 * ChannelView reads as whether the messenger is open, and isUnsupportedVersion.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.store.state.BooleanState
import io.channel.plugin.android.store.base.Store

internal class GlobalStore : Store() {

    val messengerState = BooleanState(false)
    val isUnsupportedVersion = BooleanState(false)

    override fun reset() {
        messengerState.reset()
        isUnsupportedVersion.reset()
    }

    companion object {
        @JvmStatic
        fun get(): GlobalStore {
            return getInstance(GlobalStore::class.java)
        }
    }
}
