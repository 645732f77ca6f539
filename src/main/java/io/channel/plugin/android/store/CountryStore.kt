/*
 * Holds the country list in a nullable State with no default value, so readers must handle a list
 * that is not there yet.
 */
package io.channel.plugin.android.store

import com.dordavel.channel.plugin.android.model.rest.Country
import io.channel.plugin.android.store.state.State
import io.channel.plugin.android.store.base.Store

internal class CountryStore : Store() {

    val countries = State<List<Country>?>()

    override fun reset() {
        countries.reset()
    }

    companion object {
        @JvmStatic
        fun get(): CountryStore {
            return getInstance(CountryStore::class.java)
        }
    }
}
