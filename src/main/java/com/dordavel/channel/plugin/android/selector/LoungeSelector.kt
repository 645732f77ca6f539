package com.dordavel.channel.plugin.android.selector

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.store.binder.Binder1
import io.channel.plugin.android.store.SettingsStore

/**
 * The language value is ignored; only the change itself triggers the action.
 */
internal object LoungeSelector {

    /**
     * Fires when bound and whenever the language changes, the times the lounge must be fetched again.
     */
    @JvmStatic
    fun bindFetchEvent(action: () -> Unit): Binder =
        Binder1(SettingsStore.get().language).bind { action() }
}
