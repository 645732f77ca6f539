/*
 * Full-screen error screen that wraps a ChannelErrorView (chErrorFullScreen) and adds an optional
 * close button. When the view is attached, the close button's top padding is set to the system-bar
 * top inset so it sits below the status bar. setState passes the inner error state on and shows or
 * hides the close button. The two listener setters pass callbacks to the inner view and to the
 * close button.
 */
package io.channel.plugin.android.view.error

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.dordavel.channel.plugin.android.databinding.ChPluginViewFullscreenErrorBinding
import io.channel.plugin.android.base.view.BaseView

class ChFullScreenErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defAttr: Int = 0,
) : BaseView<ChPluginViewFullscreenErrorBinding>(context, attrs, defAttr) {

    override fun initBinding(): ChPluginViewFullscreenErrorBinding {
        return ChPluginViewFullscreenErrorBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Insets can be null before the window provides them, and the code then uses a top padding
        // of 0. Insets are read only at attach time.
        val inset = ViewCompat.getRootWindowInsets(this)?.getInsets(WindowInsetsCompat.Type.systemBars())
        // The left, right and bottom padding are set to 0, replacing any padding from the layout.
        binding.chButtonErrorFullScreenClose.setPadding(
            0,
            inset?.top ?: 0,
            0,
            0
        )
    }

    fun setState(state: State) {
        with(binding) {
            chErrorFullScreen.setState(state.errorState)
            chButtonErrorFullScreenClose.let { view ->
                if (state.showCloseButton) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }
        }
    }

    fun setOnRefreshClickListener(listener: () -> Unit) {
        // Assigning the property replaces any earlier refresh callback.
        binding.chErrorFullScreen.onRefreshClickListener = listener
    }

    fun setOnCloseButtonClickListener(listener: () -> Unit) {
        binding.chButtonErrorFullScreenClose.setOnClickListener {
            listener()
        }
    }

    /**
     * errorState is passed to the inner error view unchanged, and showCloseButton controls only
     * the close button's visibility.
     */
    data class State(
        val errorState: ChannelErrorView.State,
        val showCloseButton: Boolean,
    )
}
