/*
 * hasNoPopUpContents lets callers tell when a MessageContentItem gives the card nothing to
 * display. setItem fills the avatar, name and text, then rebuilds the button row from
 * item.buttons. The two listener setters replace no-op defaults and can be called before or after
 * setItem, because each click reads whichever listener is current at that moment.
 */
package io.channel.plugin.android.presentation.common.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.MessageLinkButtonView
import com.dordavel.channel.plugin.android.databinding.ChViewMessageContentBinding
import com.dordavel.channel.plugin.android.util.IntentUtils
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.extension.showIf
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.presentation.common.message.model.MessageContentItem

/**
 * Nothing for a popup's content card to show: no text, no attachment, no button.
 */
internal val MessageContentItem.hasNoPopUpContents: Boolean
    get() = plainText.isNullOrBlank() && files.isNullOrEmpty() && webPage == null && buttons.isNullOrEmpty()

/**
 * A popup's message: who wrote it, its text (else what it attaches) and its buttons. A web button opens its
 * address and is told to the link listener; other buttons go to the action button listener.
 */
internal class MessageContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewMessageContentBinding>(context, attrs, defStyleAttr) {

    // No-op defaults, so clicks before a listener is set do nothing beyond opening web links.
    private var onLinkClickListener: (url: String?) -> Unit = {}
    private var onActionButtonClickListener: (action: Action) -> Unit = {}

    override fun initBinding(): ChViewMessageContentBinding =
        ChViewMessageContentBinding.inflate(LayoutInflater.from(context), this, true)

    fun setItem(item: MessageContentItem) = with(binding) {
        chAvatarMessageContent.set(item)
        chTextMessageContentName.text = item.name ?: ResUtils.getUnknown(context)
        // Text falls back in order: non-blank plain text, then the web page's title or else its
        // url, then the first file's name, and null when none exist. Example: blank text with one
        // file named a.pdf shows a.pdf.
        chTextMessageContent.text = item.plainText?.takeIf { it.isNotBlank() }
            ?: item.webPage?.let { it.title ?: it.url }
            ?: item.files?.firstOrNull()?.name
        // Old buttons are removed first, so repeated setItem calls do not pile up buttons.
        chLayoutMessageContentButtons.removeAllViews()
        // The row is hidden when buttons is null or empty.
        chLayoutMessageContentButtons.showIf(!item.buttons.isNullOrEmpty())
        item.buttons?.forEach { button ->
            chLayoutMessageContentButtons.addView(MessageLinkButtonView(context).apply {
                setText(button.title)
                setOnClickListener {
                    when (val action = button.action) {
                        is Action.Web -> {
                            // The link opens first, and then the listener is told the same url.
                            IntentUtils.setUrl(context, action.attributes.url).startActivity()
                            onLinkClickListener(action.attributes.url)
                        }
                        else -> onActionButtonClickListener(action)
                    }
                }
            })
        }
    }

    fun setOnLinkClickListener(listener: (url: String?) -> Unit) {
        onLinkClickListener = listener
    }

    fun setOnActionButtonClickListener(listener: (action: Action) -> Unit) {
        onActionButtonClickListener = listener
    }
}
