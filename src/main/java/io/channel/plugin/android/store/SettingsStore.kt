/*
 * Holds plugin settings as states with defaults: five boolean flags, a language enum and two
 * option states; get looks up the instance through Store.getInstance, and reset calls reset on
 * every state but one.
 */
package io.channel.plugin.android.store

import com.dordavel.channel.plugin.android.open.option.ChannelButtonOption
import com.dordavel.channel.plugin.android.open.option.Language

import io.channel.plugin.android.open.option.BubbleOption
import io.channel.plugin.android.store.base.Store
import io.channel.plugin.android.store.state.BooleanState
import io.channel.plugin.android.store.state.EnumState
import io.channel.plugin.android.store.state.State

class SettingsStore : Store() {

    /**
     * reset never touches this flag, so its value is kept across a store reset while the other
     * settings are reset.
     */
    val showLauncher = BooleanState(false)
    /**
     * Starts as Language.ENGLISH.
     */
    val language = EnumState(Language.ENGLISH)
    val showTranslation = BooleanState(true)
    val raiseSoundVibrate = BooleanState(true)
    val trackDefaultEvent = BooleanState(true)
    val hidePopup = BooleanState(false)

    /**
     * Both option states are built with no initial value, unlike the flags and language above.
     */
    val channelButtonOptionState = State<ChannelButtonOption>()
    val bubbleOptionState = State<BubbleOption>()

    override fun reset() {
        language.reset()
        showTranslation.reset()
        raiseSoundVibrate.reset()
        trackDefaultEvent.reset()
        hidePopup.reset()

        channelButtonOptionState.reset()
        bubbleOptionState.reset()
    }

    companion object {
        @JvmStatic
        fun get(): SettingsStore {
            return getInstance(SettingsStore::class.java)
        }
    }
}
