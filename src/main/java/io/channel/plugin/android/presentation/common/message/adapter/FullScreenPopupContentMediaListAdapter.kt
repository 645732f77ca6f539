/*
 * Shows previewable media full screen, one holder per item. Only the item at activatedPosition is
 * marked active, and one volume flag is shared by every item. Callers set content through
 * setPreviewables or setWebPage, move the active item with changePosition, and toggle sound with
 * changeVolume. clear puts all of this state back to its defaults.
 */
package io.channel.plugin.android.presentation.common.message.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.dordavel.channel.plugin.android.model.entity.Previewable
import com.dordavel.channel.plugin.android.model.rest.WebPage
import io.channel.plugin.android.base.adapter.BaseListAdapter

internal class FullScreenPopupContentMediaListAdapter(
    private val clickListener: () -> Unit
) : BaseListAdapter<Previewable, FullScreenMediaViewHolder>(
    diffCallback = FullScreenMediaDiffCallback()
) {

    private var messageId: String? = null
    private var activatedPosition: Int = 0
    private var volumeOn: Boolean = false

    fun setPreviewables(
        messageId: String?,
        previewables: List<Previewable>
    ) {
        this.messageId = messageId
        submitList(previewables)
    }

    fun setWebPage(messageId: String, webPage: WebPage) {
        setPreviewables(messageId = messageId, listOf(webPage))
    }

    /**
     * Notifies both the old and the new position, so one item deactivates and the other activates.
     * Moving from 0 to 2 rebinds items 0 and 2.
     */
    fun changePosition(position: Int) {
        val oldPosition = activatedPosition
        activatedPosition = position

        notifyItemChanged(oldPosition)
        notifyItemChanged(activatedPosition)
    }

    fun changeVolume(volumeOn: Boolean) {
        this.volumeOn = volumeOn
        // Volume applies to every item, so the whole range is rebound.
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FullScreenMediaViewHolder = FullScreenMediaViewHolder.newInstance(parent, clickListener)

    /**
     * Each bind derives its active flag by comparing its position with activatedPosition.
     */
    override fun onBindViewHolder(holder: FullScreenMediaViewHolder, position: Int) {
        holder.bind(
            messageId = messageId,
            previewableMedia = getItem(position),
            activate = activatedPosition == position,
            volumeOn = volumeOn
        )
    }

    /**
     * Resets the state before emptying the list, so the next content starts with item 0 active and
     * sound off.
     */
    fun clear() {
        messageId = null
        activatedPosition = 0
        volumeOn = false
        submitList(null)
    }

    private class FullScreenMediaDiffCallback : DiffUtil.ItemCallback<Previewable>() {

        override fun areItemsTheSame(oldItem: Previewable, newItem: Previewable): Boolean {
            // Items match by url alone, so a change in width or height counts as a content change,
            // not a new item.
            return oldItem.url == newItem.url
        }

        override fun areContentsTheSame(oldItem: Previewable, newItem: Previewable): Boolean {
            return oldItem.url == newItem.url &&
                oldItem.width == newItem.width &&
                oldItem.height == newItem.height
        }
    }
}
