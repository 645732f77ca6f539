package io.channel.plugin.android.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.dordavel.channel.plugin.android.bind.BinderCollection
import com.dordavel.channel.plugin.android.bind.BinderController
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.view.base.ChannelThemedView

/**
 * Base of the plug-in's composite views: inflates its binding into itself (at construction, or on first use when
 * initBindingOnInit is false) and holds the binders bound to it until [bindingLifecycle] releases them.
 * Children added after the binding (the view's XML children) go to [onChildViewAdd].
 */
abstract class BaseView<T : ViewBinding> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    initBindingOnInit: Boolean = true,
) : FrameLayout(context, attrs, defStyleAttr), ChannelThemedView, BinderController {

    private val binderCollection = BinderCollection()

    /**
     * Set only once the lazy binding has finished, so views added while inflating into this layout
     * go to the frame itself.
     */
    private var bindingInitialized = false

    val binding: T by lazy {
        initBinding().also { bindingInitialized = true }
    }

    protected open val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.MANUAL

    init {
        if (initBindingOnInit) {
            // Reading binding runs the lazy inflation now.
            binding
        }
    }

    abstract fun initBinding(): T

    override fun getBinderCollection(): BinderCollection = binderCollection

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (bindingInitialized) {
            // Children added after the binding (the XML children) are handed to onChildViewAdd.
            onChildViewAdd(child, params)
        } else {
            super.addView(child, index, params)
        }
    }

    open fun onChildViewAdd(child: View, params: ViewGroup.LayoutParams) {
        // -1 appends at the end; super is called so this does not loop back into the override.
        super.addView(child, -1, params)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // With MANUAL, binders stay through detach until unbindAll is called.
        if (bindingLifecycle == BindingLifecycle.VIEW) {
            unbindAll()
        }
    }
}
