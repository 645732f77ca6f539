/*
 * Holds one workflow entry state with no initial value; reset calls its reset, and get looks up
 * the instance through Store.getInstance with this class.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.api.WorkflowEntry
import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.State

class WorkflowEntryStore : Store() {

    val workflowEntry = State<WorkflowEntry>()

    override fun reset() {
        workflowEntry.reset()
    }

    companion object {
        @JvmStatic
        fun get(): WorkflowEntryStore {
            return getInstance(WorkflowEntryStore::class.java)
        }
    }
}
