/*
 * Inflates a link-button layout into this frame and lets the owner set its label, its colour and a
 * short fade-in. setMessageButtonColor builds a new rounded background on each call, so it can be
 * called again when the colour or border choice changes.
 */
package com.dordavel.channel.plugin.android.activity.chat.view.viewholder

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewMessageLinkButtonBinding
import com.dordavel.channel.plugin.android.enumerate.LinkButtonColor
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.Utils

/**
 * A link button under a message bubble.
 */
class MessageLinkButtonView(context: Context) : FrameLayout(context) {

    private val binding = ChViewMessageLinkButtonBinding.inflate(LayoutInflater.from(context), this, true)

    fun setText(text: String) {
        binding.chTextMessageLinkButton.text = text
    }

    /**
     * The text and, when showBorderColor is true, the 1 dp stroke take the variant's themed
     * colour; otherwise the stroke uses the neutral black-lighter colour. The fill is the themed
     * white with 8 dp corners.
     */
    fun setMessageButtonColor(buttonColor: LinkButtonColor, showBorderColor: Boolean) {
        val color = ResUtils.getThemedColor(context, buttonColor.colorRes)
        binding.chTextMessageLinkButton.setTextColor(color)
        binding.chTextMessageLinkButton.background = GradientDrawable().apply {
            cornerRadius = Utils.dpToPx(context, 8f)
            setColor(ResUtils.getThemedColor(context, R.color.ch_bg_white_normal))
            setStroke(
                Utils.dpToPx(context, 1f).toInt(),
                if (showBorderColor) color else ResUtils.getThemedColor(context, R.color.ch_bg_black_lighter)
            )
        }
    }

    /**
     * Animates the text view's alpha from 0.4 to 1 over 600 ms, so the whole text view fades in,
     * background included.
     */
    fun startLinkButtonBorderAnimation() {
        ObjectAnimator.ofFloat(binding.chTextMessageLinkButton, "alpha", 0.4f, 1f).setDuration(600).start()
    }
}
