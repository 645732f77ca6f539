/*
 * setItem rewrites every part of the binding on each call, so a reused view keeps nothing from its
 * previous item.
 */
package io.channel.plugin.android.presentation.common.message.view

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.dordavel.channel.plugin.android.databinding.ChViewChatMessageContentBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.presentation.common.message.model.BadgeItem
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem
import java.util.Date

/**
 * One chat as a row: who wrote last, when, what, and how many messages wait unread.
 */
internal class ChatMessageContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewChatMessageContentBinding>(context, attrs, defStyleAttr) {

    override fun initBinding(): ChViewChatMessageContentBinding =
        ChViewChatMessageContentBinding.inflate(LayoutInflater.from(context), this, true)

    fun setItem(item: ChatMessageContentItem) = with(binding) {
        chAvatarChatMessageContent.set(item)
        chTextChatMessageContentName.text = item.name ?: ResUtils.getUnknown(context)
        chTextChatMessageContentTime.text = when {
            // A value of 0 or below means no time is known, so the time text is cleared.
            item.updatedAt <= 0L -> null
            // Items from today show only the clock time in the device's format, and older ones
            // show only the date. Example: an item from this morning shows a time, one from
            // yesterday shows a date.
            DateUtils.isToday(item.updatedAt) -> DateFormat.getTimeFormat(context).format(Date(item.updatedAt))
            else -> DateFormat.getDateFormat(context).format(Date(item.updatedAt))
        }
        chTextChatMessageContentText.text = item.plainText
        // Alert and Unread give their own counts, and no badge gives 0, which hides the badge view
        // below.
        val count = when (val badge = item.badgeItem) {
            is BadgeItem.Alert -> badge.alert
            is BadgeItem.Unread -> badge.unread
            null -> 0
        }
        chTextChatMessageContentBadge.visibility = if (count > 0) View.VISIBLE else View.GONE
        chTextChatMessageContentBadge.text = Utils.getCount(count, true)
        // shouldDim halves the opacity of the whole row.
        root.alpha = if (item.shouldDim) 0.5f else 1f
    }
}
