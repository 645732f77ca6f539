/*
 * Tracks the socket connection status as one enum state that starts at DISCONNECTED; reset calls
 * its reset, and get looks up the instance through Store.getInstance.
 */
package io.channel.plugin.android.store

import com.dordavel.channel.plugin.android.enumerate.SocketStatus

import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.EnumState

class SocketStore : Store() {

    val socketState = EnumState(SocketStatus.DISCONNECTED)

    override fun reset() {
        socketState.reset()
    }

    companion object {
        @JvmStatic
        fun get(): SocketStore {
            return getInstance(SocketStore::class.java)
        }
    }
}
