/*
 * Response that lists managers, whose update passes them to addAll on ManagerStore's operators,
 * where the other responses call set.
 */
package io.channel.plugin.android.model.response

import com.dordavel.channel.plugin.android.model.repo.BaseRepo

import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.store.ManagerStore

internal data class OperatorsResponse(val managers: List<Manager>) : BaseRepo() {
    override fun update() {
        ManagerStore.get().operators.addAll(managers)
    }
}
