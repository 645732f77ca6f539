package io.channel.plugin.android.util

import android.content.Context
import android.content.res.Configuration
import io.channel.plugin.android.open.model.Appearance
import io.channel.plugin.android.store.AppearanceStore

internal object ThemeUtils {

    @JvmStatic
    fun isShownInDarkTheme(context: Context): Boolean =
        isShownInDarkTheme(context, AppearanceStore.get().appearance.get())

    /**
     * Dark when the appearance says so, or when it follows the system and the system is in night mode.
     */
    @JvmStatic
    fun isShownInDarkTheme(context: Context, appearance: Appearance?): Boolean = when (appearance) {
        // A null appearance is treated like SYSTEM and follows the device.
        Appearance.DARK -> true
        Appearance.LIGHT -> false
        else -> context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
    }
}
