package io.channel.plugin.android.open.enumerate

import com.dordavel.channel.plugin.android.R

/**
 * `.drawableResId(isDarkTheme)` 람다를 통해 앱의 테마(다크/라이트) 설정에 따라
 * 적절한 아이콘 드로어블을 반환합니다.
 */
enum class ChannelButtonIcon(
    /**
     * 테마(다크/라이트) 설정에 따라 ChannelButtonIcon 값에 대응되는
     * drawable 리소스 id를 반환합니다.
     *
     * @param isDarkMode 다크 테마용 아이콘을 보여야 하는지 여부.
     */
    val drawableResId: (isDarkMode: Boolean) -> Int,
) {
    /**
     * 다크 / 라이트 테마에 따라 다른 Channel 채팅 아이콘을 보입니다.
     */
    Channel(
        drawableResId = { isDarkMode ->
            if (isDarkMode) {
                // In dark mode the outline icon is returned, not the filled one; light mode gets
                // the filled variant.
                R.drawable.ch_icon_channel
            } else {
                R.drawable.ch_icon_channel_filled
            }
        }
    ),

    /**
     * From here on each lambda ignores its Boolean argument (the implicit it), so these icons look
     * the same in both themes; only Channel depends on isDarkMode.
     */
    ChatBubbleFilled({ R.drawable.ch_icon_chat_bubble_filled_gradient }),
    ChatProgressFilled({ R.drawable.ch_icon_chat_progress_filled_gradient }),
    ChatQuestionFilled({ R.drawable.ch_icon_chat_question_filled_gradient }),
    ChatLightningFilled({ R.drawable.ch_icon_chat_lightning_filled_gradient }),
    ChatBubbleAltFilled({ R.drawable.ch_icon_chat_bubble_alt_filled_gradient }),
    SmsFilled({ R.drawable.ch_icon_sms_filled_gradient }),
    CommentFilled({ R.drawable.ch_icon_comment_filled_gradient }),
    SendForwardFilled({ R.drawable.ch_icon_send_forward_filled_gradient }),
    HelpFilled({ R.drawable.ch_icon_help_filled_gradient }),

    /**
     * These are the outline gradient icons. Most have a Filled counterpart above, but
     * Communication and Headset have none.
     */
    ChatProgress({ R.drawable.ch_icon_chat_progress_gradient }),
    ChatQuestion({ R.drawable.ch_icon_chat_question_gradient }),
    ChatBubbleAlt({ R.drawable.ch_icon_chat_bubble_alt_gradient }),
    Sms({ R.drawable.ch_icon_sms_gradient }),
    Comment({ R.drawable.ch_icon_comment_gradient }),
    SendForward({ R.drawable.ch_icon_send_forward_gradient }),
    Communication({ R.drawable.ch_icon_communication_gradient }),
    Headset({ R.drawable.ch_icon_headset_gradient }),
}
