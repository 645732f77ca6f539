/*
 * Single loading state; as LoadState<Nothing> it fits every LoadState type.
 */
package io.channel.plugin.android.view.loadingbox.model

object LoadingState : LoadState<Nothing>
