/*
 * Tracks the soft keyboard's height for an activity. newInstance picks an insets-based
 * implementation on API 30 and up, and a popup-window measurement below that. Each implementation
 * stores the latest height in lastKeyboardHeight, which isKeyboardShowing reads. It notifies
 * registered listeners when the height changes, and callers forward the activity's onResume and
 * onPause.
 */
package io.channel.plugin.android.feature.chat.provider.keyboard

import android.app.Activity
import android.os.Build
import androidx.core.graphics.Insets

internal interface KeyboardHeightProvider {
    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, systemBarInsets: Insets): KeyboardHeightProvider {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                KeyboardHeightProviderR(activity, systemBarInsets)
            } else {
                KeyboardHeightProviderLegacy(activity, systemBarInsets)
            }
        }
    }

    interface KeyboardListener {
        /**
         * Notifies height of keyboard.
         *
         * @param height height of keyboard; 0 when closed.
         */
        fun onKeyboardHeightChanged(height: Int)
    }

    var lastKeyboardHeight: Int

    fun isKeyboardShowing(): Boolean {
        return lastKeyboardHeight > 0
    }

    fun addKeyboardListener(listener: KeyboardListener)
    fun removeKeyboardListener(listener: KeyboardListener)

    fun onResume()
    fun onPause()
}
