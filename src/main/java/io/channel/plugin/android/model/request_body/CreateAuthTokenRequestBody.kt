/*
 * Request body that sends one account token to create an auth token.
 */
package io.channel.plugin.android.model.request_body

internal data class CreateAuthTokenRequestBody(
    val accountToken: String
)
