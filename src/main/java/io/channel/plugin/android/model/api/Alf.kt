/*
 * Pairs an optional AlfType with an optional list of AlfReference entries.
 */
package io.channel.plugin.android.model.api

import io.channel.plugin.android.model.enumerate.AlfType

internal data class Alf(
    val type: AlfType?,
    val references: List<AlfReference>?
)
