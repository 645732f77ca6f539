/*
 * Defines the lounge tabs in display order. Each tab carries the icon drawable and translation key
 * that the navigation tab item shows.
 */
package io.channel.plugin.android.feature.lounge.screens

import androidx.annotation.DrawableRes
import com.dordavel.channel.plugin.android.R

internal enum class LoungeScreenType(
    @DrawableRes val iconDrawableRes: Int,
    val descriptionTranslationKey: String,
) {
    Home(R.drawable.ch_icon_home_selector, "ch.tab_title.lounge"),
    Chats(R.drawable.ch_icon_chat_progress_selector, "ch.tab_title.user_chats"),
    Settings(R.drawable.ch_icon_settings, "ch.tab_title.setting");

    companion object {

        /**
         * A position outside the valid range, such as -1 or 3, falls back to Home instead of
         * throwing.
         */
        fun fromPosition(position: Int): LoungeScreenType {
            return if (position in 0..values().lastIndex) {
                values()[position]
            } else {
                Home
            }
        }
    }
}
