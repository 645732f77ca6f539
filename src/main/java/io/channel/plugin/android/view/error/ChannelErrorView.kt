/*
 * Shows an error message and a refresh button whose texts come from localisation keys held by each
 * State. initBinding inflates the layout attached to this view, the view starts in the Default
 * state, and button taps go to whatever onRefreshClickListener holds at tap time.
 */
package io.channel.plugin.android.view.error

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChPluginViewChannelErrorBinding
import io.channel.plugin.android.base.view.BaseView

/**
 * An error message chosen by [State], with a button that calls [onRefreshClickListener].
 */
class ChannelErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChPluginViewChannelErrorBinding>(context, attrs, defStyleAttr) {

    var onRefreshClickListener: (() -> Unit)? = null

    init {
        // The lambda reads the listener when tapped, so a listener set after construction still
        // gets the tap; with none set the tap does nothing.
        binding.chButtonChannelErrorRefresh.setOnClickListener { onRefreshClickListener?.invoke() }
        setState(State.Default)
    }

    override fun initBinding(): ChPluginViewChannelErrorBinding {
        return ChPluginViewChannelErrorBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Only the two texts change; for example UnsupportedVersion shows its own message with the
     * ch.error.update button text.
     */
    fun setState(state: State) {
        binding.chTextChannelError.setTextKey(state.messageKey)
        binding.chButtonChannelErrorRefresh.setTextKey(state.buttonKey)
    }

    /**
     * Every state but UnsupportedVersion uses the retry key for its button.
     */
    enum class State(val messageKey: String, val buttonKey: String) {
        Default("ch.error.default", "ch.error.retry"),
        UnAvailableChannel("ch.error.unavailable_channel", "ch.error.retry"),
        InvalidAccess("ch.error.invalid_access", "ch.error.retry"),
        CannotUseServiceTemporary("ch.error.service_unavailable", "ch.error.retry"),
        UnsupportedVersion("ch.error.unsupported_version", "ch.error.update"),
    }
}
