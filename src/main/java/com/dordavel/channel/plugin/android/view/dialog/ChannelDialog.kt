/*
 * Builds a Dialog around an inflated layout. The setters return the same builder so calls can be
 * chained, and show() displays the dialog. Each addButton appends a themed button of equal width
 * to the button row. Back-press and outside-touch cancelling are set straight on the dialog.
 */
package com.dordavel.channel.plugin.android.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.databinding.ChDialogChannelBinding
import com.dordavel.channel.plugin.android.view.textview.ChTextView
import io.channel.plugin.android.model.color.ColorSpec

/**
 * A small dialog: a title, a description and a row of buttons; each button runs its action and closes it.
 */
class ChannelDialog(private val context: Context) {

    /**
     * Inflated once, at construction, and set as the dialog's content, so setters still change the
     * live views after show().
     */
    private val binding = ChDialogChannelBinding.inflate(LayoutInflater.from(context))
    private val dialog = Dialog(context).apply { setContentView(binding.root) }

    fun setTitle(title: String): ChannelDialog = apply { binding.chTextChannelDialogTitle.text = title }

    fun setDescription(description: String): ChannelDialog = apply {
        binding.chTextChannelDialogDescription.text = description
    }

    fun addButton(text: String, backgroundColor: ColorSpec, textColor: ColorSpec, action: () -> Unit): ChannelDialog =
        apply {
            val button = ChTextView(context).apply {
                this.text = text
                gravity = Gravity.CENTER
                // The padding here and the margins below are raw pixels, not dp.
                setPadding(0, 24, 0, 24)
                setTextColor(textColor)
                setBackgroundColor(getThemedColor(backgroundColor))
                setOnClickListener {
                    // Dismissed before the action runs, so the dialog is already closed even if
                    // the action throws.
                    dialog.dismiss()
                    action()
                }
            }
            // Width 0 with weight 1 makes the buttons share the row equally; three buttons each
            // take a third of the row, less their 8px side margins.
            binding.chLayoutChannelDialogButtons.addView(
                button,
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(8, 0, 8, 0) }
            )
        }

    /**
     * Passing false stops the back key, and a tap outside, from closing the dialog.
     */
    fun allowBackpress(allow: Boolean): ChannelDialog = apply { dialog.setCancelable(allow) }

    fun setCanceledOnTouchOut(cancel: Boolean): ChannelDialog = apply { dialog.setCanceledOnTouchOutside(cancel) }

    fun show() {
        dialog.show()
    }
}
