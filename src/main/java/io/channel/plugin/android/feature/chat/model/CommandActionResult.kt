/*
 * Wraps a command's action result as a web or Wam variant.
 */
package io.channel.plugin.android.feature.chat.model

import io.channel.plugin.android.model.api.Action

/**
 * Sealed, so when-expressions over it need no else branch.
 */
sealed interface CommandActionResult {
    data class Web(
        val webAction: Action.Web
    ) : CommandActionResult

    data class Wam(
        val wamAction: Action.Wam
    ) : CommandActionResult
}
