@file:JvmName("LoungeNavigationTabItemViewKt")

package io.channel.plugin.android.feature.lounge.navigation

import android.content.Context
import io.channel.plugin.android.feature.lounge.screens.LoungeScreenType

/**
 * Builds a tab item already filled with the icon and translated label of the given screen type.
 */
internal fun LoungeNavigationTabItemView(
    context: Context,
    screenType: LoungeScreenType
): LoungeNavigationTabItemView {
    return LoungeNavigationTabItemView(context).apply {
        setTabContent(screenType.iconDrawableRes, screenType.descriptionTranslationKey)
    }
}
