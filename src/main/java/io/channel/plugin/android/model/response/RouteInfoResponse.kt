/*
 * Gson fills in a route info and a namespace, and getUrl joins them into one URL string.
 */
package io.channel.plugin.android.model.response

import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.model.api.RouteInfo

internal class RouteInfoResponse {
    @SerializedName("routeInfo")
    private var routeInfo: RouteInfo? = null

    @SerializedName("namespace")
    private var namespace: String? = null

    fun getUrl(): String {
        // Null parts are skipped, so the result is the route URL followed by the namespace, and it
        // is an empty string when both are null.
        return listOfNotNull(routeInfo?.getUrl(), namespace).joinToString("")
    }
}
