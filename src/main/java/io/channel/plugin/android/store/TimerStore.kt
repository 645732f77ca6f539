/*
 * Holds a single time value that starts at 0L; reset is empty, so the value is kept across a store
 * reset.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.State

class TimerStore : Store() {

    val now = State(0L)

    override fun reset() {

    }

    companion object {
        @JvmStatic
        fun get(): TimerStore {
            return getInstance(TimerStore::class.java)
        }
    }
}
