/*
 * Holds a route url read from data, exposed only through getUrl.
 */
package io.channel.plugin.android.model.api

internal class RouteInfo {
    private val url: String? = null

    fun getUrl(): String? = url
}
