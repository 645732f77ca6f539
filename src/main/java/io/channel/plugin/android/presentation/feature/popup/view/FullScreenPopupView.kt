/*
 * Builds the full-screen popup from a MessageContentItem: a horizontal pager that snaps to one
 * media page at a time, a page counter, and the message body with its buttons. onShow refills the
 * adapter and goes back to page 0. The scroll listener moves the current page once a snap settles,
 * and onHide empties the adapter. Clicks from the media pages and from the body both go through
 * onPopupClick, which forwards the chat id only when there is one. currentPage and pageCount are
 * shared by showPage, onShow and the scroll callback.
 */
package io.channel.plugin.android.presentation.feature.popup.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.action.MarketingAction
import com.dordavel.channel.plugin.android.action.UserAction
import com.dordavel.channel.plugin.android.databinding.ChPluginViewFullScreenPopupBinding
import com.dordavel.channel.plugin.android.model.entity.Previewable
import com.dordavel.channel.plugin.android.model.rest.Marketing
import io.channel.plugin.android.extension.showIf
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.enumerate.AlertLevel
import io.channel.plugin.android.presentation.common.message.adapter.FullScreenPopupContentMediaListAdapter
import io.channel.plugin.android.presentation.common.message.model.MessageContentItem

/**
 * A popup over the whole screen: the message's images and videos (else its web page) one page at a time, with the
 * message below. A click on either opens the chat; the page fully in view is the one that plays.
 */
internal class FullScreenPopupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasePopupView<ChPluginViewFullScreenPopupBinding>(context, attrs, defStyleAttr) {

    /**
     * A no-op until setOnPopupClickListener replaces it.
     */
    private var popupClickListener: (chatId: String) -> Unit = {}
    /**
     * Called from the body's action buttons only when both chatId and the message id are non-null.
     */
    private var actionButtonClickListener: (chatId: String, marketing: Marketing?, messageId: String, action: Action) -> Unit = { _, _, _, _ -> }

    /**
     * The adapter's click callback goes through onPopupClick, so a click on a media page opens the
     * chat just as a click on the body does.
     */
    private val mediaListAdapter = FullScreenPopupContentMediaListAdapter { onPopupClick() }
    /**
     * The page the adapter treats as current; the scroll callback calls showPage only when the
     * settled page differs from it.
     */
    private var currentPage = 0
    /**
     * The number of pages from the last onShow. It bounds positions posted from the scroll
     * listener: with 3 pages and then a 1-page message, a late post for position 2 fails position
     * < 1 and is dropped.
     */
    private var pageCount = 0

    override fun initBinding() = ChPluginViewFullScreenPopupBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.chRecyclerFullScreenPopupMedia.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = mediaListAdapter
            // Every fling settles on a single page, so one page ends up fully visible and gets
            // reported.
            PagerSnapHelper().attachToRecyclerView(this)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Mid-swipe no page is fully in view; the page counts once the snap settles on it. The adapter
                    // may not change inside a scroll callback, so the change waits for the next message.
                    val position = (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                    if (position != RecyclerView.NO_POSITION && position != currentPage) {
                        // Both conditions are checked again when the post runs, because another
                        // scroll or an onShow may have changed currentPage or pageCount by then.
                        post { if (position != currentPage && position < pageCount) showPage(position) }
                    }
                }
            })
        }
        binding.chViewFullScreenPopupContent.setOnClickListener { onPopupClick() }
    }

    override fun onShow(item: MessageContentItem): Unit = binding.run {
        // Image and video files come first; only when there are none does a single web page
        // preview stand in, and with neither the list is empty.
        val media: List<Previewable> = item.files.orEmpty().filter { it.isImage || it.isVideo }
            .ifEmpty { listOfNotNull(item.webPage) }
        mediaListAdapter.clear()
        mediaListAdapter.setPreviewables(item.messageId, media)
        // pageCount is set before showPage, so the counter reads "1 / 3" for three pages and not a
        // stale total.
        pageCount = media.size
        showPage(0)
        // With no pages, the whole media area is hidden.
        chLayoutFullScreenPopupMedia.showIf(media.isNotEmpty())
        // The counter shows only with two or more pages, so the "1 / 0" that showPage(0) writes
        // for an empty list is never visible.
        chTextFullScreenPopupPage.showIf(media.size > 1)

        // The body is shown when there is non-blank text or at least one button.
        chViewFullScreenPopupContent.showIf(!item.plainText.isNullOrBlank() || !item.buttons.isNullOrEmpty())
        chViewFullScreenPopupContent.setItem(item)
        // A link click reports the marketing click, passing chatId even when it is null, then
        // closes the popup.
        chViewFullScreenPopupContent.setOnLinkClickListener {
            MarketingAction.sendClickEvent(item.marketing, it, chatId)
            UserAction.closePopUp()
        }
        chViewFullScreenPopupContent.setOnActionButtonClickListener {
            val chatId = chatId ?: return@setOnActionButtonClickListener
            val messageId = item.messageId ?: return@setOnActionButtonClickListener
            actionButtonClickListener(chatId, item.marketing, messageId, it)
        }
    }

    /**
     * Emptying the pager resets its pages, which stops their players.
     */
    override fun onHide() {
        mediaListAdapter.clear()
    }

    /**
     * position is 0-based and the counter is 1-based: position 1 of 3 shows "2 / 3". The adapter
     * is told which page is current.
     */
    private fun showPage(position: Int) {
        currentPage = position
        mediaListAdapter.changePosition(position)
        binding.chTextFullScreenPopupPage.text = "${position + 1} / $pageCount"
    }

    private fun onPopupClick() {
        chatId?.let(popupClickListener)
    }

    override fun setOnPopupClickListener(listener: (chatId: String) -> Unit) {
        popupClickListener = listener
    }

    override fun setOnActionButtonClickListener(listener: (chatId: String, marketing: Marketing?, messageId: String, action: Action) -> Unit) {
        actionButtonClickListener = listener
    }

    /**
     * The close button passes the popup's alertLevel along with chatId, and does nothing while
     * chatId is null.
     */
    override fun setOnPopupCloseButtonClickListener(listener: (chatId: String, alertLevel: AlertLevel?) -> Unit) {
        binding.chButtonFullScreenPopupClose.setOnClickListener {
            chatId?.let { chatId ->
                listener(chatId, alertLevel)
            }
        }
    }
}
