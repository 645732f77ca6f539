/*
 * Holds the AlfQuickPublish feature in a nullable State with no default value, in one shared
 * instance reached through get().
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.api.AlfQuickPublish
import io.channel.plugin.android.store.state.State
import io.channel.plugin.android.store.base.Store

internal class FeatureStore : Store() {

    val alfQuickPublishState = State<AlfQuickPublish?>()

    override fun reset() {
        alfQuickPublishState.reset()
    }

    companion object {
        @JvmStatic
        fun get(): FeatureStore {
            return getInstance(FeatureStore::class.java)
        }
    }
}
