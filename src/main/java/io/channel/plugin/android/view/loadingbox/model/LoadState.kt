/*
 * Marker type for load states; covariant T lets LoadingState fit any LoadState<T>.
 */
package io.channel.plugin.android.view.loadingbox.model

import java.io.Serializable

interface LoadState<out T> : Serializable
