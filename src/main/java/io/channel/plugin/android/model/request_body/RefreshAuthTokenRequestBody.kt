/*
 * Holds the single refresh token string used as a request body.
 */
package io.channel.plugin.android.model.request_body

internal data class RefreshAuthTokenRequestBody(
    val refreshToken: String
)
