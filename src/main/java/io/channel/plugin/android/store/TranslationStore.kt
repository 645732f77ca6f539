/*
 * Holds translation info in one keyed entity map, which reset resets; get looks up the instance
 * through Store.getInstance with this class.
 */
package io.channel.plugin.android.store

import com.dordavel.channel.plugin.android.model.etc.TranslationInfo

import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.EntityMapState

class TranslationStore : Store() {

    val translation = EntityMapState<TranslationInfo>()

    override fun reset() {
        translation.reset()
    }

    companion object {
        @JvmStatic
        fun get(): TranslationStore {
            return getInstance(TranslationStore::class.java)
        }
    }
}
