/*
 * Holds teams in one keyed entity map; get looks up the instance through Store.getInstance.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.api.Team
import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.EntityMapState

class TeamStore : Store() {

    val teams = EntityMapState<Team>()

    override fun reset() {
        // Unlike the entity maps in the other stores, this one is emptied with clear rather than
        // reset.
        teams.clear()
    }

    companion object {
        @JvmStatic
        fun get(): TeamStore {
            return getInstance(TeamStore::class.java)
        }
    }
}
