/*
 * Shows a bottom sheet holding one message's text, fully preselected so the user can copy part of
 * it. On construction it picks the host or the user layout from the message's personType. It fills
 * that layout's text view with the stored translation for the current language, or with the plain
 * text if there is none. It then schedules a delayed select-all and synthetic touch so the
 * selection handles appear. The user layout also subscribes to bubble colors, and that binder is
 * released when the dialog detaches from the window.
 */
package io.channel.plugin.android.feature.chat.view.bottomsheet

import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.text.Selection
import android.text.Spannable
import android.view.InputDevice
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.databinding.ChDialogBottomSheetCopyPartialTextBinding
import com.dordavel.channel.plugin.android.enumerate.TranslationState
import com.dordavel.channel.plugin.android.model.etc.TranslationInfo
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog
import com.dordavel.channel.plugin.android.view.textview.ChTextView
import io.channel.plugin.android.extension.toSinglePlainText
import io.channel.plugin.android.selector.ColorSelector
import io.channel.plugin.android.selector.ProfileSelector
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.TranslationStore

internal class PartialTextCopyBottomSheetDialog(
    context: Context,
    private val message: Message
) : BaseBottomSheetDialog(context = context) {
    private val binding: ChDialogBottomSheetCopyPartialTextBinding =
        ChDialogBottomSheetCopyPartialTextBinding.inflate(LayoutInflater.from(context))

    /**
     * This is set only for user messages, and it is null again after detach.
     */
    private var colorBinder: Binder? = null

    init {
        binding.run {
            root.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            addContentView(root)
            chButtonCancel.setOnClickListener { dismiss() }

            // Any other personType leaves both layouts as defined in the layout file, so no text
            // is set and no selection is scheduled.
            when (message.personType) {
                "bot", "manager" -> setHostText()
                "user" -> setUserText()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Nulling the binder after unbinding makes a repeated detach do nothing.
        colorBinder?.let {
            it.unbind()
            colorBinder = null
        }
    }

    private fun setHostText() {
        binding.run {
            chLayoutHostMessage.visibility = View.VISIBLE
            chAvatarHostMessage.set(ProfileSelector.getMessageAuthorProfile(message))
            // The text is passed as a Spannable because preSelectTextToCopy casts textView.text to
            // Spannable for Selection.selectAll.
            chTextHostMessage.setText(
                Spannable.Factory.getInstance().newSpannable(getTextMessage())
            )

            preSelectTextToCopy(chTextHostMessage)
        }
    }

    private fun setUserText() {
        // Each color set the binder delivers repaints the bubble background and the text color,
        // until the binder is unbound.
        colorBinder = ColorSelector.bindBubbleColorSet(context) {
            binding.run {
                chViewUserMessageBubble.backColor = it.backColor
                chTextUserMessage.setTextColor(it.textColor)
            }
        }
        binding.run {
            chLayoutUserMessage.visibility = View.VISIBLE
            chTextUserMessage.setText(
                Spannable.Factory.getInstance().newSpannable(getTextMessage())
            )

            preSelectTextToCopy(chTextUserMessage)
        }
    }

    private fun getTextMessage(): String {
        // The key combines the chat id, the message id and the current language, so a translation
        // into another language is not used.
        val key = TranslationInfo.createKey(
            message.chatId,
            message.id,
            SettingsStore.get().language.get().toString()
        )

        val translationInfo = TranslationStore.get().translation[key]
        // The blocks are used when an entry exists with a non-null state other than ORIGIN, for
        // example PROGRESS or TRANSLATED. A missing entry falls back to plainText, or "" when that
        // is null.
        return if (translationInfo?.state != TranslationState.ORIGIN && translationInfo?.state != null) {
            translationInfo.blocks.toSinglePlainText()
        } else {
            message.plainText.orEmpty()
        }
    }

    // Selects the whole text and sends a synthetic touch so the selection handles appear
    @SuppressLint("ClickableViewAccessibility")
    private fun preSelectTextToCopy(textView: ChTextView) {
        // The 500 ms delay runs this after the dialog has had time to lay out, so the width and
        // height read below are measured values.
        textView.postDelayed({
            Selection.selectAll(textView.text as Spannable)
            textView.performLongClick()

            val downTime = SystemClock.uptimeMillis()
            // The up event lands at the view's bottom-right corner, one millisecond after
            // downTime, with meta state 0. No matching down event is sent.
            val upEvent = MotionEvent.obtain(
                downTime,
                downTime + 1,
                MotionEvent.ACTION_UP,
                textView.width / 1f,
                textView.height / 1f,
                0
            )

            upEvent.source = InputDevice.SOURCE_TOUCHSCREEN
            textView.dispatchTouchEvent(upEvent)

            // The obtained event goes back to the pool here and must not be used afterwards.
            upEvent.recycle()
        }, 500)
    }
}
