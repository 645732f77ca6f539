/*
 * Response of website URL patterns, whose update compiles each string to a Regex and stores the
 * list in DocumentStore.
 */
package io.channel.plugin.android.model.response

import com.dordavel.channel.plugin.android.model.repo.BaseRepo

import io.channel.plugin.android.store.DocumentStore

internal data class WebsiteUrlsResponse(
    val websiteUrls: List<String>
) : BaseRepo() {
    override fun update() {
        // toRegex throws on a malformed pattern, so one bad entry stops the whole update.
        val regexes = websiteUrls.map(String::toRegex)
        DocumentStore.get().webSiteUrlRegexes.set(regexes)
    }
}
