/*
 * Response model that wraps a list of Choice entries.
 */
package io.channel.plugin.android.model.response

import io.channel.plugin.android.model.api.Choice

internal data class ChoicesResponse(
    val choices: List<Choice>
)
