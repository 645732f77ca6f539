/*
 * Non-loading LoadState that carries a value of type T.
 */
package io.channel.plugin.android.view.loadingbox.model

class IdleState<T>(
    val value: T
) : LoadState<T>
