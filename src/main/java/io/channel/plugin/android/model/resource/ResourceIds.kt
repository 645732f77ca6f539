/*
 * Lookup table from a resource key to a typed ResourceId, with typed and raw-int accessors.
 */
package io.channel.plugin.android.model.resource

import androidx.annotation.AnyRes

internal data class ResourceIds(
    private val resourceIds: Map<Int, ResourceId>
) {
    operator fun get(@AnyRes key: Int): ResourceId? {
        return resourceIds[key]
    }

    fun getColorResourceId(@AnyRes key: Int): ColorResourceId? {
        // Returns null both when the key is absent and when its entry is not a ColorResourceId.
        return resourceIds[key] as? ColorResourceId
    }

    @AnyRes
    fun getIntResourceId(@AnyRes key: Int, @AnyRes defaultResourceId: Int): Int {
        // Falls back to defaultResourceId when the key has no entry; an empty map always returns
        // the default.
        return resourceIds[key]?.resId ?: defaultResourceId
    }
}
