/*
 * Response that holds channel operations, whose update hands them to ChannelOperationStore.
 */
package io.channel.plugin.android.model.response

import com.dordavel.channel.plugin.android.model.repo.BaseRepo

import io.channel.plugin.android.model.api.ChannelOperation
import io.channel.plugin.android.store.ChannelOperationStore

internal data class ChannelOperationsResponse(
    val channelOperations: List<ChannelOperation>
) : BaseRepo() {
    /**
     * Each call writes this response's full list into the store from ChannelOperationStore.get()
     * through set.
     */
    override fun update() {
        ChannelOperationStore.get().channelOperations.set(channelOperations)
    }
}
