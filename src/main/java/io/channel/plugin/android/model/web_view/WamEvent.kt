/*
 * Three event kinds share a type string, a wamId and an attributes value. Being sealed, they can
 * be matched exhaustively in a when expression. Each kind nests its own Attributes class, and the
 * token kind uses Gson's SerializedName for snake_case keys.
 */
package io.channel.plugin.android.model.web_view

import io.channel.com.google.gson.annotations.SerializedName

internal sealed interface WamEvent {
    val type: String
    val wamId: String
    /**
     * Declared as Any? here; each subtype narrows it to its own nested Attributes class.
     */
    val attributes: Any?

    data class Close(
        override val wamId: String,
        override val attributes: Attributes,
    ) : WamEvent {
        // Declared in the body, not the constructor, so data-class equals, hashCode and copy
        // ignore it and no instance can change it.
        override val type: String = "close"
        
        // Wraps an optional nested Command event, which may be null.
        data class Attributes(
            val wamEvent: Command?,
        )
    }

    data class Command(
        override val wamId: String,
        override val attributes: Attributes,
    ) : WamEvent {
        override val type: String = "command"

        /**
         * A null params is distinct from an empty map, so callers must check for null.
         */
        data class Attributes(
            val appId: String,
            val name: String,
            val params: Map<String, String>?,
        )
    }

    data class AuthTokenUpdated(
        override val wamId: String,
        override val attributes: Attributes,
    ) : WamEvent {
        override val type: String = "onAuthTokenUpdated"

        /**
         * Gson reads and writes these fields under the snake_case names given, not under their
         * Kotlin names.
         */
        data class Attributes(
            @SerializedName("access_token")
            val accessToken: String,
            @SerializedName("expires_at")
            val expiresAt: Long,
            @SerializedName("refresh_token")
            val refreshToken: String,
            @SerializedName("refresh_token_expires_at")
            val refreshTokenExpiresAt: Long,
        )
    }
}
