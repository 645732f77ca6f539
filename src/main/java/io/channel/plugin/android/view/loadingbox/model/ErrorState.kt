package io.channel.plugin.android.view.loadingbox.model

/**
 * A failed load; of type Nothing, so it fits any LoadState<T>.
 */
class ErrorState(
    val throwable: Throwable
) : LoadState<Nothing>
