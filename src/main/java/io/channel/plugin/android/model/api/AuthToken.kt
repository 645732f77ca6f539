/*
 * Holds an access and refresh token pair with their expiry values and scope list. Gson reads it
 * from JSON through the snake_case keys named in the annotations. It can also be rebuilt from a
 * stored entity.
 */
package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.store.model.AuthTokenEntity

internal data class AuthToken(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("expires_at")
    val expiresAt: Long,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("refresh_token_expires_at")
    val refreshTokenExpiresAt: Long,
    val scope: List<String>
) {
    companion object {
        /**
         * The stored entity has no scope field, so scope is rebuilt from its ids; for example,
         * channelId 5 and userId 7 give ["channel-5", "user-7"].
         */
        fun fromEntity(authTokenEntity: AuthTokenEntity) = AuthToken(
            accessToken = authTokenEntity.accessToken,
            expiresAt = authTokenEntity.accessTokenExpiresAt,
            refreshToken = authTokenEntity.refreshToken,
            refreshTokenExpiresAt = authTokenEntity.refreshTokenExpiresAt,
            scope = listOf(
                "channel-${authTokenEntity.channelId}",
                "user-${authTokenEntity.userId}"
            )
        )
    }
}
