/*
 * Measures keyboard height below API 30 with an invisible, full-height popup whose window resizes
 * when the keyboard opens. onResume attaches a global layout listener to the popup's content and
 * shows the popup over the activity. On each layout pass the listener compares the screen height
 * with the bottom of the visible frame and tells listeners when the result changes. onPause
 * removes the listener and dismisses the popup, so the two calls come in pairs.
 */
package io.channel.plugin.android.feature.chat.provider.keyboard

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.core.graphics.Insets
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.ResUtils

@Suppress("DEPRECATION")
internal class KeyboardHeightProviderLegacy(
    private val activity: Activity,
    systemBarInsets: Insets
) : PopupWindow(activity), KeyboardHeightProvider {
    private var parentView: View? = null

    /**
     * Written after listeners are notified, so during a callback it still holds the previous
     * height.
     */
    override var lastKeyboardHeight: Int = 0

    @Suppress("MemberVisibilityCanBePrivate")
    private var keyboardListeners = arrayListOf<KeyboardHeightProvider.KeyboardListener>()

    private val resizableView: View

    // Kept as a single instance so that the listener added in onResume can be removed in onPause
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        computeKeyboardState()
    }

    init {
        contentView = View.inflate(activity, R.layout.ch_view_keyboard_height_provider, null)
        // The inflated layout must contain ch_keyResizeContainer; if it is missing, the !! throws
        // here.
        resizableView = contentView.findViewById<View>(R.id.ch_keyResizeContainer)!!

        // Adjust-resize makes the popup's window shrink above the keyboard, which is the frame
        // computeKeyboardState reads; INPUT_METHOD_NEEDED makes the popup interact with the input
        // method.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = INPUT_METHOD_NEEDED

        activity.findViewById<View>(android.R.id.content)!!.apply {
            setBackgroundColor(ResUtils.getThemedColor(activity, R.color.ch_bg_white_normal))
            setPadding(0, systemBarInsets.top, 0, systemBarInsets.bottom)
        }

        // Zero width keeps the popup from covering anything, while full height lets its visible
        // frame span the screen.
        width = 0
        height = WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun onResume() {
        parentView = activity.findViewById(android.R.id.content)
        // Posting defers the work until the content view is laid out. The window token check keeps
        // the popup from showing before the activity window is attached, and isShowing prevents
        // showing it twice.
        parentView?.post {
            resizableView.viewTreeObserver.addOnGlobalLayoutListener(getGlobalLayoutListener())

            if (!isShowing && parentView?.windowToken != null) {
                showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0)
            }
        }
    }

    override fun onPause() {
        // Removes the same listener instance that onResume added, then dismisses the popup; the
        // next onResume adds and shows it again.
        resizableView.viewTreeObserver.removeOnGlobalLayoutListener(getGlobalLayoutListener())
        dismiss()
    }

    override fun addKeyboardListener(listener: KeyboardHeightProvider.KeyboardListener) {
        keyboardListeners.add(listener)
    }

    override fun removeKeyboardListener(listener: KeyboardHeightProvider.KeyboardListener) {
        keyboardListeners.remove(listener)
    }

    private fun getGlobalLayoutListener(): ViewTreeObserver.OnGlobalLayoutListener {
        return globalLayoutListener
    }

    private fun computeKeyboardState() {
        val screenSize = Point().also {
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getSize(it)
        }

        Rect().also {
            resizableView.getWindowVisibleDisplayFrame(it)

            // keyboard height = screen height + top cutout - visible display frame's bottom
            val keyboardHeight = screenSize.y + getTopCutoutHeight() - it.bottom

            // Example: screen height 2000, no cutout and visible bottom 1200 give 800; with the
            // keyboard closed the bottom is 2000 and the result is 0. Listeners hear only changes.
            if (keyboardHeight != lastKeyboardHeight) {
                notifyKeyboardHeightChanged(keyboardHeight)
            }

            lastKeyboardHeight = keyboardHeight
        }
    }

    /**
     * Sums the heights of display cutouts touching the top edge; the result is 0 below API 28 or
     * when there are no root insets. Example: one cutout rect spanning 0 to 80 gives 80.
     */
    private fun getTopCutoutHeight(): Int {
        var cutOffHeight = 0

        val decorView = activity
            .window
            .decorView ?: return 0

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView
                .rootWindowInsets
                ?.let { insets ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        insets.displayCutout?.let {
                            for (rect in it.boundingRects) {
                                if (rect.top == 0) {
                                    cutOffHeight += rect.bottom - rect.top
                                }
                            }
                        }
                    }
                }
        }
        return cutOffHeight
    }

    private fun notifyKeyboardHeightChanged(height: Int) {
        // Calls listeners in the order they were added, on the thread that ran the layout pass.
        keyboardListeners.forEach {
            it.onKeyboardHeightChanged(height)
        }
    }
}
