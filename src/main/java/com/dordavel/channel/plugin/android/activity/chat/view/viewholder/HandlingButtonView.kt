/*
 * Builds one button view per workflow button name. It inflates its layout into this frame, shows
 * the name, stores index as the text view's tag and forwards clicks to onClick.
 */
package com.dordavel.channel.plugin.android.activity.chat.view.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dordavel.channel.plugin.android.databinding.ChViewHandlingButtonBinding

/**
 * One workflow button of a handling-button row.
 */
@SuppressLint("ViewConstructor")
class HandlingButtonView(
    context: Context,
    name: String,
    index: Int,
    onClick: () -> Unit,
) : FrameLayout(context) {

    /**
     * Passing true attaches the inflated layout to this frame at once.
     */
    private val binding = ChViewHandlingButtonBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.chTextHandlingButton.text = name
        binding.chTextHandlingButton.tag = index
        binding.chTextHandlingButton.setOnClickListener { onClick() }
    }
}
