/*
 * Picks colors for plugin UI elements from the current channel's brand color. Most pickers also
 * read the app appearance to decide dark theme, and swap in fixed theme color resources when the
 * brand color would be hard to see. Each bind method builds a binder over store state whose lambda
 * ignores a null channel and passes a single color spec or a color set to the caller's action.
 * getStatusBarColor reads no store state and resolves a themed resource when it is called.
 */
package io.channel.plugin.android.selector

import android.content.Context
import android.graphics.Color

import androidx.annotation.ColorInt

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.store.binder.Binder1
import com.dordavel.channel.plugin.android.store.binder.Binder2
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.rx.functions.Action1

import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.api.channelColorSpec
import io.channel.plugin.android.model.api.isIconHardToSee
import io.channel.plugin.android.model.api.textColorSpec
import io.channel.plugin.android.model.api.isBackgroundHardToSee
import io.channel.plugin.android.model.color.BubbleColorSet
import io.channel.plugin.android.model.color.ChatStartButtonColorSet
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.color.FormSubmitButtonColorSet
import io.channel.plugin.android.open.model.Appearance
import io.channel.plugin.android.store.AppearanceStore
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.util.ThemeUtils

internal object ColorSelector {

    /**
     * 채널 색상이 흰색인 경우에 다른 reference 색상으로 대체한다.
     */
    fun bindNewChatButtonColor(
        action: Action1<ChatStartButtonColorSet>
    ): Binder {
        // This picker reads only channel state, with no appearance or dark-theme check.
        return Binder1(ChannelStore.get().channelState).bind { channel: Channel? ->
            if (channel != null) {
                // takeIf yields null only when the ARGB value equals Color.WHITE exactly, and the
                // elvis then falls back to the grey resource; a near-white color such as
                // 0xFFFEFEFE is kept as is.
                val backColor: ColorSpec = ColorSpec.Argb(channel.color)
                    .takeIf { it.colorInt != Color.WHITE } ?: ColorSpec.Semantic(R.color.ch_bg_grey_lighter)
                // The gradient and text colors pass through unchanged even when the background has
                // been replaced by the grey resource.
                val gradientColor = ColorSpec.Argb(channel.gradientColor)
                val textColor = channel.textColorSpec
                action.call(
                    ChatStartButtonColorSet(
                        backColor,
                        gradientColor,
                        textColor
                    )
                )
            }
        }
    }

    /**
     * 채널의 버튼 색상이 잘 안 보이는 경우에 다른 reference 색상으로 대체한다.
     * gradient 색상은 따로 사용하지 않는다.
     */
    @JvmStatic
    fun bindFormSubmitButtonColorSet(
        context: Context,
        action: (FormSubmitButtonColorSet) -> Unit,
    ): Binder {
        // Pairing channel state with appearance lets the hard-to-see test use the dark-theme flag
        // derived from the current appearance.
        return Binder2(
            ChannelStore.get().channelState,
            AppearanceStore.get().appearance
        ).bind { channel: Channel?, appearance: Appearance ->
            if (channel == null) return@bind

            // This uses the icon test rather than the background test. When it fails, both slots
            // get fixed resources and the channel color is not used at all.
            if (channel.isIconHardToSee(ThemeUtils.isShownInDarkTheme(context, appearance))) {
                action.invoke(
                    FormSubmitButtonColorSet(
                        ColorSpec.Semantic(R.color.ch_txt_black_darkest),
                        ColorSpec.Semantic(R.color.ch_bg_black_dark),
                    )
                )

            } else {
                // The second slot is the same channel color passed through withAlpha(0.2), so both
                // slots derive from one brand color.
                action.invoke(
                    FormSubmitButtonColorSet(
                        channel.channelColorSpec,
                        channel.channelColorSpec.withAlpha(0.2),
                    )
                )
            }
        }
    }

    /**
     * 채널 색상이 안보이는 경우에 reference 색상으로 대체한다.
     */
    @JvmStatic
    fun bindBubbleColorSet(context: Context, action: Action1<BubbleColorSet>): Binder {
        return Binder2(
            ChannelStore.get().channelState,
            AppearanceStore.get().appearance,
        ).bind { channel: Channel?, appearance: Appearance ->
            if (channel == null) return@bind

            // Unlike the button, icon and tab pickers, this one uses the background test. The
            // fallback pair keeps the text-then-background order of the else branch.
            if (channel.isBackgroundHardToSee(ThemeUtils.isShownInDarkTheme(context, appearance))) {
                action.call(
                    BubbleColorSet(
                        ColorSpec.Semantic(R.color.ch_txt_black_darkest),
                        ColorSpec.Semantic(R.color.ch_bg_black_light),
                    )
                )

            } else {
                // Here the text color comes from textColorSpec and the background from
                // channelColorSpec.
                action.call(
                    BubbleColorSet(
                        channel.textColorSpec,
                        channel.channelColorSpec
                    )
                )
            }
        }
    }

    /**
     * 아이콘 색상이 안 보이는 경우에 다른 reference 색상으로 대체한다.
     */
    @JvmStatic
    fun bindChannelIconColor(context: Context, action: Action1<ColorSpec>): Binder {
        return Binder2(
            ChannelStore.get().channelState,
            AppearanceStore.get().appearance,
        ).bind { channel: Channel?, appearance: Appearance ->
            if (channel == null) return@bind

            // The fallback resource here is ch_txt_black_darker, while the tab picker below falls
            // back to ch_txt_black_darkest; apart from that, the two methods are the same.
            if (channel.isIconHardToSee(ThemeUtils.isShownInDarkTheme(context, appearance))) {
                action.call(ColorSpec.Semantic(R.color.ch_txt_black_darker))
            } else {
                action.call(channel.channelColorSpec)
            }
        }
    }

    /**
     * tabBar 아이콘의 색상이 안 보이는 경우에 다른 reference 색상으로 대체한다.
     */
    fun bindChannelTabColor(context: Context, action: Action1<ColorSpec>): Binder {
        return Binder2(
            ChannelStore.get().channelState,
            AppearanceStore.get().appearance
        ).bind { channel: Channel?, appearance: Appearance ->
            if (channel == null) return@bind

            // Same test as the icon picker, but with the darkest text resource as the fallback.
            if (channel.isIconHardToSee(ThemeUtils.isShownInDarkTheme(context, appearance))) {
                action.call(ColorSpec.Semantic(R.color.ch_txt_black_darkest))
            } else {
                action.call(channel.channelColorSpec)
            }
        }
    }

    /**
     * Example: useNavigation true picks ch_bg_white_normal and false picks ch_bg_grey_lighter. The
     * id is then resolved against the given context's theme, so the returned value is a ColorInt
     * rather than a resource id.
     */
    @JvmStatic
    @ColorInt fun getStatusBarColor(context: Context, useNavigation: Boolean): Int {
        val statusBarColorId = if (useNavigation) {
            R.color.ch_bg_white_normal
        } else {
            R.color.ch_bg_grey_lighter
        }
        return ResUtils.getThemedColor(context, statusBarColorId)
    }
}
