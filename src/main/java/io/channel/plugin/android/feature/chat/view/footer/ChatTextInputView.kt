/*
 * A chat footer text input that switches between the attach, send and command buttons based on
 * what is typed. It reports typing start and stop over the socket for the current user chat and
 * keeps a draft for each chat. Every text change goes through the watcher set up in init. The
 * watcher toggles the buttons, notifies the typing listener, restarts a 15-second timer that sends
 * "stop", and stores the text while the view is shown. Socket reports and draft saving need
 * initUserChat to have set an id first. Detaching cancels the timer and sends a final "stop".
 */
package io.channel.plugin.android.feature.chat.view.footer

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dordavel.channel.plugin.android.activity.chat.listener.TypingListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatInputStateChangedListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatTextInputActionListener
import com.dordavel.channel.plugin.android.databinding.ChPluginChatTextInputBinding
import com.dordavel.channel.plugin.android.model.etc.Typing
import com.dordavel.channel.plugin.android.util.io.Keyboard
import com.dordavel.channel.plugin.android.util.lang.StringUtils
import com.dordavel.rx.Observable
import com.dordavel.rx.Subscription
import com.dordavel.rx.android.schedulers.AndroidSchedulers
import com.dordavel.rx.schedulers.Schedulers

import io.channel.libs.blurview.RenderScriptBlur
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.feature.chat.enumerate.InputMode
import io.channel.plugin.android.selector.ColorSelector
import io.channel.plugin.android.socket.SocketManager
import io.channel.plugin.android.store.TypingTextSaveStore

import java.util.concurrent.TimeUnit

internal class ChatTextInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseView<ChPluginChatTextInputBinding>(context, attrs) {

    private var userChatId: String? = null
    private var typingSubscription: Subscription? = null

    var typingListener: TypingListener? = null
    var chatTextInputActionListener: ChatTextInputActionListener? = null
    var chatInputStateChangedListener: ChatInputStateChangedListener? = null
    private var commandButtonAvailable = false

    init {
        // The cast requires the context to be an Activity, whose content view is the blur source
        // for the input background.
        binding.chLayoutChatInputBackground
            .setupWith((context as Activity).findViewById<ViewGroup>(android.R.id.content)!!)
            .setBlurAlgorithm(RenderScriptBlur(context))
            .setBlurRadius(15f)
            .setBlurAutoUpdate(true)
            .setHasFixedTransformationMatrix(false)
        binding.chButtonChatInputAttach.setOnClickListener {
            this.chatTextInputActionListener?.onAttachmentButtonClick()
        }
        binding.chButtonChatInputSend.setOnClickListener {
            // Trailing whitespace is stripped before sending, so "hi  " sends "hi", and input of
            // only spaces or newlines sends nothing; the field is cleared in both cases.
            val newString =
                StringUtils.stripEnd(binding.chEditChatInput.getString(), null)
            if (!TextUtils.isEmpty(newString)) {
                this.chatTextInputActionListener?.onSendClick(newString)
            }
            binding.chEditChatInput.setText("")
        }
        ColorSelector
            .bindFormSubmitButtonColorSet(context) {
                val (textColor, backColor) = it
                binding.chButtonChatInputSend.setBackColor(backColor)
                binding.chButtonChatInputSend.setContentColor(textColor)
            }
            .bind(this)
        binding.chEditChatInput.setWatchedTextChangedListener { newText ->
            val newString = StringUtils.stripEnd(newText, null)
            // hasText uses the stripped string, so whitespace-only input keeps the attach button;
            // the typing listener and socket calls below use the raw newText, so "  " still counts
            // as typing.
            val hasText = !TextUtils.isEmpty(newString)

            binding.chButtonChatInputAttach.visibility =
                if (!hasText) View.VISIBLE else View.GONE
            binding.chButtonChatInputSend.visibility =
                if (hasText) View.VISIBLE else View.GONE
            // The command button shows only when the field is empty and
            // setCommandButtonAvailable(true) has been called; setCommandButtonAvailable applies
            // the same rule.
            binding.chButtonChatInputCommand.visibility =
                if (binding.chEditChatInput.isEmpty && commandButtonAvailable) View.VISIBLE else View.GONE

            this.typingListener?.onTypingStateChange(!TextUtils.isEmpty(newText))
            // Until initUserChat stores an id, nothing is sent to the socket and no draft is
            // saved.
            userChatId?.let { userChatId ->
                removeTypingSubscription()
                if (!TextUtils.isEmpty(newText)) {
                    // 타이핑 시작 알림
                    SocketManager.get()
                        .typing(Typing.create("start", userChatId))
                    // 15초 후에 타이핑 끝났다고 전달, 15초 내로 다시 타이핑하면 타이머가 리셋
                    typingSubscription = Observable
                        .timer(15, TimeUnit.SECONDS)
                        .onBackpressureBuffer()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            SocketManager.get()
                                .typing(Typing.create("stop", userChatId))
                        }
                } else {
                    SocketManager.get()
                        .typing(Typing.create("stop", userChatId))
                }
                // Changes made while the view is not shown are not written to the draft store.
                if (isShown) {
                    with(TypingTextSaveStore.get()) {
                        savedInputModes.upsert(userChatId to InputMode.Text)
                        savedTexts.upsert(userChatId to newText)
                    }
                }
            }

            this.chatInputStateChangedListener?.onChatInputStateChanged(newText)
        }
        binding.chButtonChatInputCommand.setOnClickListener {
            // Inserts "/" at the start of the current text, so "help" becomes "/help".
            binding.chEditChatInput.text?.replace(0, 0, "/")
        }
    }

    override val bindingLifecycle: BindingLifecycle get() = BindingLifecycle.VIEW

    override fun initBinding(): ChPluginChatTextInputBinding {
        return ChPluginChatTextInputBinding
            .inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Cancels a stop timer that is still pending; the reference is cleared only in that case.
     */
    private fun removeTypingSubscription() {
        if (this.typingSubscription != null) {
            if (!this.typingSubscription!!.isUnsubscribed) {
                this.typingSubscription!!.unsubscribe()
                this.typingSubscription = null
            }
        }
    }

    /**
     * Puts the cursor after the new text, so "hello" leaves it at index 5.
     */
    fun setText(text: String){
        binding.chEditChatInput.setText(text)
        binding.chEditChatInput.setSelection(text.length)
    }

    fun setHintText(hintText: String) {
        binding.chEditChatInput.hint = hintText
    }

    fun closeKeyboard() {
        Keyboard.close(context, binding.chEditChatInput)
    }

    /**
     * Only the first non-null id takes effect, and later calls are ignored. A saved draft is
     * restored only when the field is still empty, so text already entered is kept.
     */
    fun initUserChat(userChatId: String?) {
        if (this.userChatId == null) {
            this.userChatId = userChatId
            if (!binding.chEditChatInput.isEmpty) return
            TypingTextSaveStore
                .get()
                .savedTexts[userChatId]
                ?.second
                ?.let {
                    binding.chEditChatInput.setText(it)
                }
        }
    }

    fun setCommandButtonAvailable(available: Boolean) {
        commandButtonAvailable = available
        // Visibility is recomputed at once rather than waiting for the next text change.
        binding.chButtonChatInputCommand.visibility =
            if (binding.chEditChatInput.isEmpty && commandButtonAvailable) View.VISIBLE else View.GONE
    }

    /**
     * Cancelling the timer before sending "stop" keeps a late timer from sending a second "stop"
     * after detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeTypingSubscription()
        userChatId?.let {
            SocketManager
                .get()
                .typing(Typing.create("stop", it))
        }
    }

    fun requestTextInputFocus() {
        binding.chEditChatInput.requestFocus()
        // Opening the keyboard is posted so it runs after the focus request has been handled.
        binding.chEditChatInput.post {
            Keyboard.open(context, binding.chEditChatInput)
        }
    }
}
