/*
 * Fills the chat title bar from a list of profiles, a name and an OperationTime. OperationTime.of
 * picks one of three cases from the channel's operating data. Each case carries the string key of
 * the line under the name, or null to hide it, and setTitle resolves that key and shows or hides
 * the line.
 */
package io.channel.plugin.android.feature.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.dordavel.channel.plugin.android.databinding.ChViewChatTitleBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.AwayOption
import io.channel.plugin.android.enumerate.ExpectedResponseDelay
import io.channel.plugin.android.model.entity.ProfileEntity
import io.channel.plugin.android.view.profile.AvatarView

/**
 * The chat's title bar: up to two profile images, the name, and a line on when replies come.
 */
internal class ChatTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChViewChatTitleBinding>(context, attrs, defStyleAttr) {

    /**
     * setTitle reads only textKey; the delay and nextOperatingAt are kept in the data classes but
     * not shown here.
     */
    sealed class OperationTime {
        abstract val textKey: String?

        object Hidden : OperationTime() {
            override val textKey: String? = null
        }

        data class InOperation(val expectedResponseDelay: ExpectedResponseDelay) : OperationTime() {
            override val textKey: String = expectedResponseDelay.shortKey
        }

        data class OutOfOperation(val isAway: Boolean, val nextOperatingAt: Long?) : OperationTime() {
            override val textKey: String =
                if (isAway) "ch.working_time.out_of_office" else "ch.response_status.out_of_office"
        }

        companion object {
            /**
             * A bot answering, or a chat not yet given to one of several operations, shows no line.
             */
            fun of(
                isMultipleChannelOperations: Boolean,
                handlingType: String?,
                isInOperation: Boolean,
                expectedResponseDelay: ExpectedResponseDelay,
                awayOption: AwayOption,
                nextOperatingAt: Long?,
                isAlf: Boolean,
            ): OperationTime = when {
                // Checks run in this order and the first match wins: isAlf hides, then several
                // operations with a handlingType set hide. Example: isAlf false, single operation,
                // not in operation, awayOption ACTIVE gives OutOfOperation(true, ...) and the key
                // ch.working_time.out_of_office.
                isAlf -> Hidden
                isMultipleChannelOperations && handlingType != null -> Hidden
                isInOperation -> InOperation(expectedResponseDelay)
                else -> OutOfOperation(awayOption == AwayOption.ACTIVE, nextOperatingAt)
            }
        }
    }

    override fun initBinding(): ChViewChatTitleBinding =
        ChViewChatTitleBinding.inflate(LayoutInflater.from(context), this, true)

    fun setTitle(profiles: List<ProfileEntity?>, name: String?, operationTime: OperationTime) {
        // The first avatar shows when the list has any entry and the second when it has two or
        // more; a null entry still shows its view and is passed to set as null.
        setAvatar(binding.chImageChatTitleAvatarFirst, profiles.getOrNull(0), profiles.isNotEmpty())
        setAvatar(binding.chImageChatTitleAvatarSecond, profiles.getOrNull(1), profiles.size > 1)
        binding.chTextChatTitleName.text = name.orEmpty()
        binding.chTextChatTitleOperationTime.apply {
            visibility = if (operationTime.textKey != null) View.VISIBLE else View.GONE
            text = operationTime.textKey?.let { ResUtils.getString(context, it) }
        }
    }

    /**
     * A hidden avatar is not updated, so it keeps whatever profile it showed before.
     */
    private fun setAvatar(avatarView: AvatarView, profile: ProfileEntity?, shown: Boolean) {
        avatarView.visibility = if (shown) View.VISIBLE else View.GONE
        if (shown) {
            avatarView.set(profile)
        }
    }
}
