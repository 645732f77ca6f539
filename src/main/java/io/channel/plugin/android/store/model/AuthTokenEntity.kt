/*
 * Turns an API AuthToken into a storable entity keyed by channel, user and app, taking the channel
 * and user ids from the token's scope strings and offering expiry checks against the current
 * timestamp.
 */
package io.channel.plugin.android.store.model

import io.channel.plugin.android.model.api.AuthToken
import io.channel.plugin.android.model.entity.Entity
import io.channel.plugin.android.util.TimeUtils

internal data class AuthTokenEntity(
  val channelId: String,
  val userId: String,
  val appId: String,
  val accessToken: String,
  val accessTokenExpiresAt: Long,
  val refreshToken: String,
  val refreshTokenExpiresAt: Long
) : Entity {
  override val id: String get() = channelId + '-' + userId + '-' + appId

  val isAccessTokenExpired: Boolean get() = TimeUtils.getCurrentTimestamp() > accessTokenExpiresAt

  val isRefreshTokenExpired: Boolean get() = TimeUtils.getCurrentTimestamp() > refreshTokenExpiresAt

  companion object {
    fun of(authToken: AuthToken, appId: String): AuthTokenEntity {
      // The first scope containing "channel" is used; if there is none, the empty string gives an
      // empty id.
      val channelScope = authToken.scope.firstOrNull { it.contains("channel") } ?: ""
      val channelId = getMetaInScope(channelScope)
      val userScope = authToken.scope.firstOrNull { it.contains("user") } ?: ""
      val userId = getMetaInScope(userScope)
      return AuthTokenEntity(
        channelId,
        userId,
        appId,
        authToken.accessToken,
        authToken.expiresAt,
        authToken.refreshToken,
        authToken.refreshTokenExpiresAt
      )
    }

    /**
     * Takes the segment after the first dash, so "channel-42" gives "42", while a scope with no
     * dash gives "".
     */
    private fun getMetaInScope(scope: String) = scope.split("-").let {
      if (1 <= it.lastIndex) it[1] else ""
    }
  }
}
