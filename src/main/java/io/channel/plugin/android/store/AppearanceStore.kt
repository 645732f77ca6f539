/*
 * Holds the plug-in's appearance setting in one shared instance reached through get(). It starts
 * at SYSTEM, under which ThemeUtils follows the device's night mode.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.open.model.Appearance
import io.channel.plugin.android.store.state.State
import io.channel.plugin.android.store.base.Store

internal class AppearanceStore : Store() {

    val appearance = State(Appearance.SYSTEM)

    override fun reset() {
        appearance.reset()
    }

    companion object {
        @JvmStatic
        fun get(): AppearanceStore {
            return getInstance(AppearanceStore::class.java)
        }
    }
}
