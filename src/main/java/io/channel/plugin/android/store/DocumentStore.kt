/*
 * Holds the regexes for web site URLs. The list starts empty rather than null, so readers can
 * iterate it without a check.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.store.state.State
import io.channel.plugin.android.store.base.Store

internal class DocumentStore : Store() {

    val webSiteUrlRegexes = State<List<Regex>>(emptyList())

    override fun reset() {
        webSiteUrlRegexes.reset()
    }

    companion object {
        @JvmStatic
        fun get(): DocumentStore {
            return getInstance(DocumentStore::class.java)
        }
    }
}
