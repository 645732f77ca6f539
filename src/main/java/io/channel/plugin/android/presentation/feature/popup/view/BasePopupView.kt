/*
 * Base for popup views that keeps track of the chat and alert level currently on screen. show
 * makes the view visible and stores the item's state before calling the subclass hook onShow. hide
 * does the reverse before onHide. Subclasses supply the click listener setters and the two hooks.
 */
package io.channel.plugin.android.presentation.feature.popup.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewbinding.ViewBinding
import com.dordavel.channel.plugin.android.model.rest.Marketing
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.enumerate.AlertLevel
import io.channel.plugin.android.presentation.common.message.model.MessageContentItem

internal abstract class BasePopupView<T: ViewBinding> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<T>(context, attrs, defStyleAttr) {

    override val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.VIEW

    /**
     * Set by show and reset to null by hide; null before the first show.
     */
    protected var chatId: String? = null
    protected var alertLevel: AlertLevel? = null

    abstract fun setOnPopupClickListener(listener: (String) -> Unit)

    abstract fun setOnActionButtonClickListener(listener: (String, Marketing?, String, Action) -> Unit)

    abstract fun setOnPopupCloseButtonClickListener(listener: (String, AlertLevel?) -> Unit)

    fun show(item: MessageContentItem) {
        this.visibility = VISIBLE
        this.chatId = item.chatId
        this.alertLevel = item.alertLevel
        // State is stored before the hook so onShow can read chatId and alertLevel.
        onShow(item)
    }

    fun hide() {
        this.visibility = GONE
        this.chatId = null
        this.alertLevel = null
        // Fields are already cleared here, so onHide sees both as null.
        onHide()
    }

    protected abstract fun onShow(item: MessageContentItem)
    protected abstract fun onHide()
}
