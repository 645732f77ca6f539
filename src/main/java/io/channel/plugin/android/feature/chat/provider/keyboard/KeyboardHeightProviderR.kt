/*
 * Reads keyboard height on API 30 and up from window insets dispatched to the activity's content
 * view. The constructor disables decor fitting, pads the content by the given system bar insets,
 * and registers this object as the insets listener. Each dispatch then recomputes the height and
 * notifies listeners on change. onResume and onPause have nothing to do, because the listener
 * stays on the view.
 */
package io.channel.plugin.android.feature.chat.provider.keyboard

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsets
import androidx.annotation.RequiresApi
import androidx.core.graphics.Insets
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.ResUtils
import kotlin.math.max

@RequiresApi(Build.VERSION_CODES.R)
internal class KeyboardHeightProviderR(
    activity: Activity,
    systemBarInsets: Insets
) : KeyboardHeightProvider, View.OnApplyWindowInsetsListener {
    override var lastKeyboardHeight: Int = 0
    var keyboardListeners: ArrayList<KeyboardHeightProvider.KeyboardListener> = arrayListOf()

    init {
        // Once the app handles insets itself, the padding below keeps content off the system bars.
        activity.window.setDecorFitsSystemWindows(false)
        activity.findViewById<View>(android.R.id.content)!!.apply {
            setBackgroundColor(ResUtils.getThemedColor(activity, R.color.ch_bg_white_normal))
            setOnApplyWindowInsetsListener(this@KeyboardHeightProviderR)
            setPadding(0, systemBarInsets.top, 0, systemBarInsets.bottom)
        }
    }

    override fun addKeyboardListener(listener: KeyboardHeightProvider.KeyboardListener) {
        keyboardListeners.add(listener)
    }

    override fun removeKeyboardListener(listener: KeyboardHeightProvider.KeyboardListener) {
        keyboardListeners.remove(listener)
    }

    override fun onResume() {
        // no-op
    }

    override fun onPause() {
        // no-op
    }

    private fun notifyKeyboardHeightChanged(height: Int) {
        keyboardListeners.forEach {
            it.onKeyboardHeightChanged(height)
        }
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        insets
            .let { windowInsets ->
                val imeInsets = windowInsets.getInsets(WindowInsets.Type.ime())
                val navigationBarInsets = windowInsets.getInsets(WindowInsets.Type.navigationBars())

                // Subtracts the navigation bar inset so its area is not counted, clamped at 0.
                // Example: IME 900 and bar 48 give 852; a closed keyboard (0) with bar 48 gives 0.
                val keyboardHeight = max(0, imeInsets.bottom - navigationBarInsets.bottom)
                if (keyboardHeight != lastKeyboardHeight) {
                    notifyKeyboardHeightChanged(keyboardHeight)
                }
                lastKeyboardHeight = keyboardHeight
            }

        // Consuming the insets stops them from reaching the content's child views.
        return WindowInsets.CONSUMED
    }
}
