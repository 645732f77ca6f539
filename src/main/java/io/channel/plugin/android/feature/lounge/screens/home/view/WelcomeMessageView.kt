/*
 * Shows a WelcomeMessageContentItem by assigning item. The setter hands the item to the avatar and
 * copies its name and plain text into the two text views. Assigning null clears both texts.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChViewWelcomeMessageBinding
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.presentation.common.message.model.WelcomeMessageContentItem

/**
 * The welcome message as a chat bubble, with the avatar and name of who says it.
 */
internal class WelcomeMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewWelcomeMessageBinding>(context, attrs, defStyleAttr) {

    var item: WelcomeMessageContentItem? = null
        set(value) {
            field = value
            // The item itself is the avatar's profile, since it implements ProfileEntity.
            binding.chAvatarWelcomeMessage.set(value)
            binding.chTextWelcomeMessageName.text = value?.name
            binding.chTextWelcomeMessage.text = value?.plainText
        }

    override fun initBinding(): ChViewWelcomeMessageBinding =
        ChViewWelcomeMessageBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Changes only the alpha of chLayoutWelcomeMessageContent, not the alpha of this view.
     */
    fun setChatItemContentAlpha(alpha: Float) {
        binding.chLayoutWelcomeMessageContent.alpha = alpha
    }
}
