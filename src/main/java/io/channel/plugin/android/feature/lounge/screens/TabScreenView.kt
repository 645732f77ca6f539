/*
 * Serves as the base for screens hosted in a lounge tab. One-time setup in onInitialized is
 * deferred until initialize() is called. resume and pause forward to subclass hooks only after
 * that setup has run. Detaching from the window releases the presenter.
 */
package io.channel.plugin.android.feature.lounge.screens

import android.content.Context
import androidx.viewbinding.ViewBinding
import io.channel.plugin.android.base.contract.BasePresenterContract
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.BindingLifecycle

internal abstract class TabScreenView<T : ViewBinding>(
    context: Context
) : BaseView<T>(context, null, 0, true) {

    abstract val presenter: BasePresenterContract
    protected override val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.VIEW

    private var initialized = false

    /**
     * Repeated calls do nothing. The flag is set only after onInitialized returns, so if setup
     * throws, the next call runs it again.
     */
    fun initialize() {
        if (initialized) {
            return
        }
        onInitialized()
        initialized = true
    }

    protected abstract fun onInitialized()

    /**
     * A resume or pause that arrives before initialize is dropped, not queued.
     */
    fun resume() {
        if (!initialized) {
            return
        }
        onResume()
    }

    fun pause() {
        if (!initialized) {
            return
        }
        onPause()
    }

    protected open fun onResume() {
        // Do nothing.
    }

    protected open fun onPause() {
        // Do nothing.
    }

    /**
     * The presenter is released on every detach, for example when the pager's destroyItem removes
     * this view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.release()
    }
}
