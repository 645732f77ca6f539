/*
 * Sealed base that holds a raw resource id, extended by ColorResourceId and DrawableResourceId.
 */
package io.channel.plugin.android.model.resource

import androidx.annotation.AnyRes

sealed class ResourceId(@AnyRes val resId: Int)
