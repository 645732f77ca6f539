package io.channel.plugin.android.feature.chat.viewholder

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.chat.listener.viewholder.OnMessageLanguageChangeActionListener
import com.dordavel.channel.plugin.android.activity.chat.model.ChatLanguageChangeLogItem
import com.dordavel.channel.plugin.android.databinding.ChPluginItemMessageLanguageChangeBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.base.view.BaseViewHolder

internal class ChatLanguageChangeLogHolder(
    binding: ChPluginItemMessageLanguageChangeBinding,
    private val onMessageLanguageChangeActionListener: OnMessageLanguageChangeActionListener?,
) : BaseViewHolder<ChPluginItemMessageLanguageChangeBinding>(binding) {

    init {
        // Without LinkMovementMethod the ClickableSpans below are drawn but never receive taps.
        binding.root.movementMethod = LinkMovementMethod.getInstance()
    }

    fun bind(item: ChatLanguageChangeLogItem) {
        val spannableBuilder = SpannableStringBuilder()

        // A confirmed item shows only plain completion text. Otherwise the suggestion and the bold
        // action are both tappable.
        if (item.isConfirm) {
            // 자동 번역 완료 안내 문구 표시 (e.g. "Translation has been automatically changed to English")
            spannableBuilder.append(createLanguageChangeCompleteText(item))
        } else {
            // 자동 번역 제안 문구 표시 (e.g. "This message suspects being in French. Will you change the automatic translation to English")
            spannableBuilder.append(createLanguageSuggestionText(item))

            // 제안 문구와 승인 텍스트 사이 공백
            spannableBuilder.append(" ")

            // 승인 텍스트 표시 (e.g. "[Translate]")
            spannableBuilder.append(createLanguageConfirmText())
        }

        // 메시지 표시
        binding.root.setText(spannableBuilder)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            parent: ViewGroup,
            onMessageLanguageChangeActionListener: OnMessageLanguageChangeActionListener?
        ): ChatLanguageChangeLogHolder {
            val binding = ChPluginItemMessageLanguageChangeBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
            return ChatLanguageChangeLogHolder(binding, onMessageLanguageChangeActionListener)
        }
    }

    /**
     * 자동 번역 제안 문구를 반환하는 메서드
     * e.g. "This message seems to be in French. Will you change the automatic translation to English"
     */
    private fun createLanguageSuggestionText(item: ChatLanguageChangeLogItem): CharSequence {
        val languageSuggestionText = SpannableStringBuilder(
            ResUtils.getString(context, "ch.language_conversion.suggestion")
        )

        // {from} is replaced with plain text and no spans. It is done before {to}, and each token
        // is found again by indexOf, so length changes here don't shift the {to} lookup.
        replaceTokenWithSpan(
            spannableStringBuilder = languageSuggestionText,
            token = "{from}",
            replace = ResUtils.getString(context, item.actualCurrentLanguageName),
        )

        // 번역 아이콘과 기대 번역 언어를 양식에 맞게 교체해주는 부분
        // e.g. [Translate Icon] English -> 'Message seems to be in French. Will you change translation to [Translate Icon] English'"
        val spans = arrayListOf<Any>()
        spans.add(
            createClickableSpan(true, R.color.ch_txt_black_dark) {
                // Tapping the target-language part reports false. The action text reports true, so
                // the listener can tell the two taps apart.
                onMessageLanguageChangeActionListener?.onLanguageChangeClick(false)
            }
        )

        val drawable = ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.ch_icon_translate,
            null
        )

        // 번역 아이콘을 적용해주는 부분
        drawable?.let {
            // The icon is 16dp square. Its tint follows the text colours, so it matches the text
            // it replaces.
            val iconSize = Utils.dpToPx(16f).toInt()
            drawable.setTintList(binding.root.textColors)
            drawable.setBounds(0, 0, iconSize, iconSize)
            // If the drawable is null there is no icon, but the target language is still tappable.
            spans.add(ImageSpan(drawable))
        }

        // The leading space in the replacement is the character the ImageSpan covers, so the icon
        // takes the place of that space before the language name.
        replaceTokenWithSpan(
            spannableStringBuilder = languageSuggestionText,
            token = "{to}",
            replace = " ${item.expectedChangeLanguageName}",
            spans = spans,
        )

        return languageSuggestionText
    }

    private fun createLanguageConfirmText(): CharSequence {
        // 승인 텍스트 표시 (e.g. "[Translate]")
        val languageConfirmText = SpannableStringBuilder(
            ResUtils.getString(context, "ch.language_conversion.action")
        ).also {
            // The bold and clickable spans cover the whole action string, so the entire word is
            // tappable.
            it.setSpan(StyleSpan(Typeface.BOLD), 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.setSpan(
                createClickableSpan(false, R.color.ch_txt_black_darker) {
                    onMessageLanguageChangeActionListener?.onLanguageChangeClick(true)
                },
                0,
                it.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }

        return languageConfirmText
    }

    /**
     * 자동 번역 완료 안내 문구를 반환하는 메서드
     * e.g. "Translation has been automatically changed to English"
     */
    private fun createLanguageChangeCompleteText(item: ChatLanguageChangeLogItem): CharSequence {
        return ResUtils.getString(context, "ch.language_conversion.complete").run {
            // This is a plain String replace, so the completion text carries no spans and is not
            // clickable.
            replace("{to}", item.expectedChangeLanguageName, ignoreCase = false)
        }
    }

    private fun createClickableSpan(
        showUnderline: Boolean,
        @ColorRes colorResId: Int,
        onClickAction: () -> Unit
    ): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClickAction()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The colour is resolved each time the span is drawn, using the themed value for
                // the current context.
                ds.color = ResUtils.getThemedColor(context, colorResId)
                ds.isUnderlineText = showUnderline
            }
        }
    }

    private fun replaceTokenWithSpan(
        spannableStringBuilder: SpannableStringBuilder,
        token: String,
        replace: String,
        spans: List<Any> = emptyList(),
    ) {
        // 토큰을 replace 값으로 교체한 뒤 해당 범위에 span 적용
        val tokenStartIndex = spannableStringBuilder.indexOf(token)
        // The template must contain the token. If it doesn't, indexOf returns -1 and replace
        // throws.
        val tokenEndIndex = tokenStartIndex + token.length
        // The end is measured from the replacement, not the token. For example, "{to}" at 40
        // replaced by " English" (8 chars) gives the clickable range 40..48, while the image
        // covers 40..41.
        val replacedTokenEndIndex = tokenStartIndex + replace.length

        // The index of the token start stays valid after replace, so spans are placed relative to
        // it.
        spannableStringBuilder.replace(tokenStartIndex, tokenEndIndex, replace)
        spans.forEach { span ->
            if (span is ImageSpan) {
                // image span의 range는 1로 고정
                spannableStringBuilder.setSpan(
                    span,
                    tokenStartIndex,
                    tokenStartIndex + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                spannableStringBuilder.setSpan(
                    span,
                    tokenStartIndex,
                    replacedTokenEndIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }
}
