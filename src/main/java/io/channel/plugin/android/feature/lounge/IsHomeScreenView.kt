/*
 * Callable predicate that returns true only when the given value is a HomeScreenView.
 */
package io.channel.plugin.android.feature.lounge

import io.channel.plugin.android.feature.lounge.screens.home.HomeScreenView

object IsHomeScreenView : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean {
        return value is HomeScreenView
    }
}
