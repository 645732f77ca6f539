/*
 * Keeps input saved per String key in three maps, for texts, commands and input modes, each
 * storing Pair values; get looks up the instance through Store.getInstance.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.feature.chat.enumerate.InputMode
import io.channel.plugin.android.model.SavedCommand
import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.MapState

class TypingTextSaveStore : Store() {

    /**
     * Each map gets a lambda that picks the pair's first String, matching the map's String key
     * type, so every value carries its own key.
     */
    val savedTexts = MapState<String, Pair<String, String>>({ value -> value.first })
    val savedCommands = MapState<String, Pair<String, SavedCommand>>({ value -> value.first })

    val savedInputModes = MapState<String, Pair<String, InputMode>>({ value -> value.first })

    /**
     * Only savedTexts is reset here; saved commands and input modes are kept across a store reset.
     */
    override fun reset() {
        savedTexts.reset()
    }

    companion object {
        @JvmStatic
        fun get(): TypingTextSaveStore {
            return getInstance(TypingTextSaveStore::class.java)
        }
    }
}
