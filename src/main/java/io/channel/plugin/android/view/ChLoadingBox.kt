/*
 * Switches one box between progress, error and content containers according to a LoadState, and
 * lets callers or layout XML swap in their own progress and error views. setState drives
 * visibility and, for an idle state, hands the loaded value to a callback; for an error state it
 * maps the throwable to a ChannelErrorView state. Children are routed to a container by the
 * contentType read into ChLoadingBoxLayoutParams, with anything untagged going to content.
 */
package io.channel.plugin.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChPluginLayoutLoadingBoxBinding
import com.dordavel.channel.plugin.android.network.HttpStatus
import com.dordavel.channel.plugin.android.network.RetrofitException
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.view.error.ChannelErrorView
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadState
import io.channel.plugin.android.view.loadingbox.model.LoadingState

/**
 * Custom view which show progress and handle error.
 */
class ChLoadingBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChPluginLayoutLoadingBoxBinding>(context, attrs, defStyleAttr) {

    var onErrorRefreshClickListener: (() -> Unit)? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Starts as LoadingState, but the containers only change visibility once setState is called.
     */
    var state: LoadState<*> = LoadingState
        private set

    init {
        // The lambda reads onErrorRefreshClickListener at click time, so the listener may be
        // assigned or replaced after construction.
        binding.chErrorLoadingBoxDefault.onRefreshClickListener = { onErrorRefreshClickListener?.invoke() }

        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ChLoadingBox, 0, 0)
        try {
            // An unset attribute yields resource id 0, which the Int overloads of setErrorView and
            // setProgressView ignore.
            setErrorView(a.getResourceId(R.styleable.ChLoadingBox_ch_errorView, 0))
            setProgressView(a.getResourceId(R.styleable.ChLoadingBox_ch_progressView, 0))
        } finally {
            a.recycle()
        }

        overrideBackground(attrs)
    }

    override fun initBinding(): ChPluginLayoutLoadingBoxBinding {
        return ChPluginLayoutLoadingBoxBinding.inflate(LayoutInflater.from(context), this, true)
    }

    @JvmOverloads
    fun <T> setState(
        state: LoadState<T>,
        onIdle: (T) -> Unit = {}
    ) {
        this.state = state
        // The three checks are independent: an ErrorState shows only the error container, a
        // LoadingState only progress, an IdleState only content.
        if (state is ErrorState) {
            binding.chLayoutLoadingBoxError.visibility = VISIBLE
            resolveChannelErrorView(state)
        } else {
            binding.chLayoutLoadingBoxError.visibility = GONE
        }

        if (state is LoadingState) {
            binding.chLayoutLoadingBoxProgress.visibility = VISIBLE
        } else {
            binding.chLayoutLoadingBoxProgress.visibility = GONE
        }

        if (state is IdleState) {
            binding.chLayoutLoadingBoxContent.visibility = VISIBLE
            // Runs after content becomes visible, so the callback fills a container that is
            // already shown.
            onIdle(state.value)
        } else {
            binding.chLayoutLoadingBoxContent.visibility = GONE
        }
    }

    fun setErrorView(@LayoutRes id: Int) {
        if (id != 0) {
            // Inflated with no parent, so the layout's own root params are not applied; the
            // default MATCH_PARENT params are used instead.
            setErrorView(inflater.inflate(id, null))
        }
    }

    fun setProgressView(@LayoutRes id: Int) {
        if (id != 0) {
            setProgressView(inflater.inflate(id, null))
        }
    }

    fun setErrorView(view: View, params: LayoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)) {
        // Removes the previous error view first, so each call replaces it rather than stacking
        // views.
        binding.chLayoutLoadingBoxError.removeAllViews()
        binding.chLayoutLoadingBoxError.addView(view, params)
    }

    fun setProgressView(view: View, params: LayoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)) {
        binding.chLayoutLoadingBoxProgress.removeAllViews()
        binding.chLayoutLoadingBoxProgress.addView(view, params)
    }

    override fun setClipChildren(clipChildren: Boolean) {
        super.setClipChildren(clipChildren)
        // Propagated to each nested container, since clipping set on this view alone would not
        // affect their children.
        binding.chRootLoadingBox.clipChildren = clipChildren
        binding.chLayoutLoadingBoxProgress.clipChildren = clipChildren
        binding.chLayoutLoadingBoxError.clipChildren = clipChildren
        binding.chLayoutLoadingBoxContent.clipChildren = clipChildren
    }

    override fun onChildViewAdd(child: View, params: ViewGroup.LayoutParams) {
        // Params that are not ChLoadingBoxLayoutParams, or carry no contentType, go to the content
        // container; a child whose params read contentType id 1 replaces the progress view
        // instead.
        when ((params as? ChLoadingBoxLayoutParams)?.contentType) {
            ContentType.Error -> setErrorView(child, params as LayoutParams)
            ContentType.Progress -> setProgressView(child, params as LayoutParams)
            else -> binding.chLayoutLoadingBoxContent.addView(child, params)
        }
    }

    private fun resolveChannelErrorView(errorState: ErrorState) {
        val throwable = errorState.throwable
        // A RetrofitException with 401 or 403 gives UnAvailableChannel, 422 gives InvalidAccess,
        // any 5xx gives CannotUseServiceTemporary; other statuses and non-Retrofit throwables give
        // Default.
        val state = when (val error = throwable as? RetrofitException) {
            null -> ChannelErrorView.State.Default
            else -> when {
                error.httpStatus == HttpStatus.UNAUTHORIZED || error.httpStatus == HttpStatus.FORBIDDEN -> {
                    ChannelErrorView.State.UnAvailableChannel
                }
                error.httpStatus == HttpStatus.UNPROCESSABLE_ENTITY -> {
                    ChannelErrorView.State.InvalidAccess
                }
                error.is5xxServerError() -> {
                    ChannelErrorView.State.CannotUseServiceTemporary
                }
                else -> {
                    ChannelErrorView.State.Default
                }
            }
        }

        binding.chErrorLoadingBoxDefault.setState(state)
    }

    /**
     * A child added without params has no contentType, so onChildViewAdd treats it as content;
     * children from XML get ChLoadingBoxLayoutParams.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(MATCH_PARENT, MATCH_PARENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): FrameLayout.LayoutParams {
        return ChLoadingBoxLayoutParams(context, attrs)
    }

    private inner class ChLoadingBoxLayoutParams(c: Context, attrs: AttributeSet?) : LayoutParams(c, attrs) {
        var contentType: ContentType? = null
            private set

        init {
            val a = c.theme.obtainStyledAttributes(attrs, R.styleable.ChLoadingBox_Layout, 0, 0)
            try {
                contentType = ContentType.fromId(
                    a.getInt(
                        R.styleable.ChLoadingBox_Layout_ch_layout_lb_contentType,
                        -1
                    )
                )
            } finally {
                a.recycle()
            }
        }
    }

    private enum class ContentType(val id: Int) {
        Error(0), Progress(1), Idle(2);

        companion object {
            fun fromId(id: Int?): ContentType? {
                // Idle (2) is found here, yet onChildViewAdd routes it to content just like null.
                return values().firstOrNull { it.id == id }
            }
        }
    }
}
