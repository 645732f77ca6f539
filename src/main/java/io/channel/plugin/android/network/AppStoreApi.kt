/*
 * Declares the app-store endpoints as Retrofit suspend functions. They list a channel's apps, call
 * an app command or its auto-complete, trigger an app widget, create and refresh app auth tokens,
 * and fetch a medium link. Each one issues a single request on the client that ApiService
 * supplies, and it is converted by that service's converter factory. Every return type is
 * nullable, so callers must handle a null result.
 */
package io.channel.plugin.android.network

import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.api.AuthToken
import io.channel.plugin.android.model.request_body.CallCommandAutoCompleteRequestBody
import io.channel.plugin.android.model.request_body.CallCommandRequestBody
import io.channel.plugin.android.model.request_body.CreateAuthTokenRequestBody
import io.channel.plugin.android.model.request_body.RefreshAuthTokenRequestBody
import io.channel.plugin.android.model.response.AppsResponse
import io.channel.plugin.android.model.response.ChoicesResponse
import io.channel.retrofit2.http.Body
import io.channel.retrofit2.http.GET
import io.channel.retrofit2.http.PUT
import io.channel.retrofit2.http.Path

private const val ChannelId = "channelId"
private const val AppId = "appId"
private const val AppWidgetId = "appWidgetId"
private const val Name = "name"

internal interface AppStoreApi {
    /**
     * Every endpoint here except token refresh is scoped to a channel. Token refresh is the only
     * one outside the front path, and its body alone identifies what to refresh.
     */
    @GET("/front/v1/channels/{channelId}/apps")
    suspend fun awaitGetApps(
        @Path(ChannelId) channelId: String
    ): AppsResponse?

    @PUT("/front/v1/channels/{channelId}/apps/{appId}/commands/{name}")
    suspend fun awaitCallCommand(
        @Path(ChannelId) channelId: String,
        @Path(AppId) appId: String,
        @Path(Name) commandName: String,
        @Body callCommandRequestBody: CallCommandRequestBody,
    ): Action?

    @PUT("/front/v1/channels/{channelId}/apps/{appId}/commands/{name}/auto-complete")
    suspend fun awaitCallCommandAutoComplete(
        @Path(ChannelId) channelId: String,
        @Path(AppId) appId: String,
        @Path(Name) commandName: String,
        @Body callCommandAutoCompleteRequestBody: CallCommandAutoCompleteRequestBody,
    ): ChoicesResponse?

    @PUT("/front/v1/channels/{channelId}/app-widgets/{appWidgetId}")
    suspend fun awaitTriggerAppWidget(
        @Path(ChannelId) channelId: String,
        @Path(AppWidgetId) appWidgetId: String
    ): Action?

    @PUT("/front/v1/channels/{channelId}/apps/{appId}/token")
    suspend fun createAuthToken(
        @Path(ChannelId) channelId: String,
        @Path(AppId) appId: String,
        @Body createAuthTokenRequestBody: CreateAuthTokenRequestBody
    ): AuthToken?

    @PUT("/general/v1/token/refresh")
    suspend fun refreshAuthToken(
        @Body refreshAuthTokenRequestBody: RefreshAuthTokenRequestBody
    ): AuthToken?

    @PUT("/front/v1/channels/{channelId}/apps/{appId}/medium-link")
    suspend fun callMediumLink(
        @Path(ChannelId) channelId: String,
        @Path(AppId) appId: String
    ): Action.Web?
}
