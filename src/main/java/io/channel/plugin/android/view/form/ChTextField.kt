/*
 * Wraps an inflated edit-text layout in a form field whose colors follow its style, focus and
 * error state. In init, XML attributes set read-only mode, style, hint key and input type through
 * the property setters, and each setter pushes the change into the bound views. Changes to style,
 * error, read-only state and text all lead to resolveTheme. A single TextWatcher forwards every
 * edit to onTextChangedListener, and a click wrapper shown only in read-only mode reports taps to
 * onContentsClickListener. Children declared inside the field get TextFieldParams and are moved
 * into the left or right content slot.
 */
package io.channel.plugin.android.view.form

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.res.use
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChComponentTextFieldBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.io.Keyboard
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.extension.orElse
import io.channel.plugin.android.model.color.ColorSpec
import android.text.InputType as AndroidInputType

class ChTextField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChComponentTextFieldBinding>(context, attrs, defStyleAttr), ChTextFieldKind {

    enum class ContentPosition(val id: Int) {
        LEFT(0),
        RIGHT(1);

        companion object {
            /**
             * An id with no matching entry, such as 7, falls back to LEFT.
             */
            fun getFromId(id: Int) = values().firstOrNull { it.id == id }.orElse(LEFT)
        }
    }

    /**
     * Each mask is written straight to the edit text's inputType. NULL has mask 0, and an unknown
     * id resolves to TEXT.
     */
    enum class InputType(val id: Int, val mask: Int) {
        TEXT(0, AndroidInputType.TYPE_CLASS_TEXT),
        EMAIL(1, AndroidInputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or AndroidInputType.TYPE_CLASS_TEXT),
        NUMBER(
            2,
            AndroidInputType.TYPE_NUMBER_FLAG_DECIMAL or AndroidInputType.TYPE_NUMBER_FLAG_SIGNED or AndroidInputType.TYPE_CLASS_NUMBER
        ),
        MOBILE_NUMBER(3, AndroidInputType.TYPE_CLASS_PHONE),
        NULL(4, 0);

        companion object {
            fun fromId(id: Int): InputType = values().firstOrNull { it.id == id }.orElse(TEXT)
        }
    }

    /**
     * Layout params for children of the field; onChildViewAdd reads contentPosition to pick the
     * left or right slot.
     */
    private class TextFieldParams : FrameLayout.LayoutParams {

        var contentPosition = ContentPosition.LEFT
            private set

        // A child added without params keeps the default position.
        constructor(width: Int, height: Int) : super(width, height)

        /**
         * Reads ch_layout_tf_contentPosition from the child's XML and keeps LEFT when the
         * attribute is absent.
         */
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
            context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.ChTextField_Layout,
                0, 0
            ).use {
                contentPosition = ContentPosition.getFromId(
                    it.getInt(
                        R.styleable.ChTextField_Layout_ch_layout_tf_contentPosition,
                        contentPosition.id
                    )
                )
            }
        }
    }

    /**
     * In read-only mode the edit text is disabled and cannot take focus, and the click wrapper is
     * shown over it, so taps reach onContentsClickListener instead of starting an edit.
     */
    override var readOnly = false
        set(value) {
            field = value
            binding.chLayoutTextFieldClickWrapper.visibility = if (value) View.VISIBLE else View.GONE
            binding.chEditTextField.isCursorVisible = !value
            binding.chEditTextField.isEnabled = !value

            // Reads the backing field, so it must stay after field = value to see the new value.
            binding.chEditTextField.isFocusable = !readOnly

            resolveTheme()
        }

    /**
     * Color resources for each look; resolveTheme picks among the normal, focused and error
     * variants.
     */
    enum class Style(
        val id: Int,
        @ColorRes val textColor: Int,
        @ColorRes val backgroundColor: Int,
        @ColorRes val focusedBackgroundColor: Int,
        @ColorRes val outerBorderColor: Int,
        @ColorRes val innerBorderColor: Int,
        @ColorRes val focusedOuterBorderColor: Int,
        @ColorRes val focusedInnerBorderColor: Int,
        @ColorRes val errorOuterBorderColor: Int,
        @ColorRes val errorInnerBorderColor: Int,
    ) {
        NORMAL(
            id = 0,
            textColor = R.color.ch_txt_black_darkest,
            backgroundColor = R.color.ch_bg_grey_lightest,
            focusedBackgroundColor = R.color.ch_bg_white_normal,
            outerBorderColor = R.color.ch_bg_transparent,
            innerBorderColor = R.color.ch_bg_black_dark,
            focusedOuterBorderColor = R.color.ch_bg_black_dark,
            focusedInnerBorderColor = R.color.ch_bg_black_darker,
            errorOuterBorderColor = R.color.ch_bgtxt_orange_light,
            errorInnerBorderColor = R.color.ch_bgtxt_orange_normal
        ),
        DIM(
            id = 1,
            textColor = R.color.ch_txt_black_darker,
            backgroundColor = R.color.ch_bg_grey_lighter,
            focusedBackgroundColor = R.color.ch_bg_grey_lighter,
            outerBorderColor = R.color.ch_bg_transparent,
            innerBorderColor = R.color.ch_bg_black_dark,
            focusedOuterBorderColor = R.color.ch_bg_transparent,
            focusedInnerBorderColor = R.color.ch_bg_black_dark,
            errorOuterBorderColor = R.color.ch_bg_transparent,
            errorInnerBorderColor = R.color.ch_bg_black_dark
        ),
        HIGHLIGHT(
            id = 2,
            textColor = R.color.ch_txt_black_darkest,
            backgroundColor = R.color.ch_bg_white_normal,
            focusedBackgroundColor = R.color.ch_bg_white_normal,
            outerBorderColor = R.color.ch_bg_black_dark,
            innerBorderColor = R.color.ch_bg_black_darker,
            focusedOuterBorderColor = R.color.ch_bg_black_dark,
            focusedInnerBorderColor = R.color.ch_bg_black_darker,
            errorOuterBorderColor = R.color.ch_bgtxt_orange_light,
            errorInnerBorderColor = R.color.ch_bgtxt_orange_normal
        );

        companion object {
            /**
             * Unknown ids fall back to NORMAL.
             */
            fun getFromId(id: Int): Style {
                return values().firstOrNull { it.id == id }.orElse(NORMAL)
            }
        }
    }



    /**
     * The setter reapplies colors at once, so a style change shows without waiting for a focus or
     * text change.
     */
    override var style = Style.NORMAL

        set(value) {
            field = value
            resolveTheme()
        }

    /**
     * Error colors take precedence over focus for both borders but not for the background; see
     * resolveTheme.
     */
    override var hasError = false
        set(value) {
            field = value
            resolveTheme()
        }

    /**
     * Unlike the style and error setters, this does not call resolveTheme; it only replaces the
     * edit text's input type bits.
     */
    var inputType = InputType.TEXT
        set(value) {
            field = value
            binding.chEditTextField.inputType = value.mask
        }


    /**
     * Holds a resource key rather than the text itself; the hint shown is whatever
     * ResUtils.getString resolves for the key.
     */
    var hintKey: String? = null
        set(value) {
            field = value
            binding.chEditTextField.hint = ResUtils.getString(context, hintKey)
        }

    override var onTextChangedListener: ((String) -> Unit)? = null

    var onContentsClickListener: ((ChTextField) -> Unit)? = null

    /**
     * Only one watcher is installed at a time, because the previous one is removed before the new
     * one is added. Assigning another watcher replaces the one set in init, and that one is what
     * drives onTextChangedListener.
     */
    var textWatcher: TextWatcher? = null
        set(value) {
            binding.chEditTextField.removeTextChangedListener(field)
            field = value
            binding.chEditTextField.addTextChangedListener(value)
        }

    override var text: String?
        get() = binding.chEditTextField.text.toString()
        set(value) {
            // Programmatic text also passes through the installed TextWatcher, so
            // onTextChangedListener fires here too.
            binding.chEditTextField.setText(value)
            resolveTheme()
        }

    /**
     * Gives direct access to the live Editable, unlike text, which returns a String.
     */
    val editableText: Editable?
        get() = binding.chEditTextField.text

    init {
        // Lets children draw beyond their own bounds.
        clipChildren = false
        // Attributes are applied through the property setters, so each one updates the bound views
        // immediately; absent attributes keep the current defaults.
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.ChTextField,
            0, 0
        ).use {
            readOnly = it.getBoolean(R.styleable.ChTextField_ch_tf_readOnly, readOnly)
            style = Style.getFromId(
                it.getInt(
                    R.styleable.ChTextField_ch_tf_style,
                    style.id
                )
            )
            hintKey = it.getString(R.styleable.ChTextField_ch_tf_hintKey)
            inputType = InputType.fromId(
                it.getInt(
                    R.styleable.ChTextField_ch_tf_inputType,
                    inputType.id
                )
            )
        }

        // Forwards only the final text of each edit; the before and during callbacks are left
        // empty.
        textWatcher = object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable?) {
                onTextChangedListener?.invoke(s.toString())
            }

        }

        binding.chEditTextField.apply {
            // Gaining or losing focus recolors the borders and background.
            setOnFocusChangeListener { _, _ ->
                resolveTheme()
            }
        }

        binding.chLayoutTextFieldClickWrapper.apply {
            // The wrapper is GONE unless readOnly is set, so this fires only in read-only mode.
            setOnClickListener {
                onContentsClickListener?.invoke(this@ChTextField)
            }
        }


        // The hint color is set once here and resolveTheme does not touch it.
        binding.chEditTextField.setHintTextColor(ColorSpec.Semantic(R.color.ch_txt_black_dark))
    }

    override fun initBinding() = ChComponentTextFieldBinding.inflate(
        LayoutInflater.from(context),
        this, true
    )

    /**
     * Replaces whatever the left slot held, so at most one view sits there, then makes the slot
     * visible.
     */
    fun setLeftContentView(view: View, params: ViewGroup.LayoutParams? = null) {
        binding.chLayoutTextFieldLeftContent.apply {
            removeAllViews()
            if (params != null) {
                addView(view, params)
            } else {
                addView(view)
            }
            visibility = View.VISIBLE
        }
    }

    /**
     * Same as setLeftContentView, for the right slot.
     */
    fun setRightContentView(view: View, params: ViewGroup.LayoutParams? = null) {
        binding.chLayoutTextFieldRightContent.apply {
            removeAllViews()
            if (params != null) {
                addView(view, params)
            } else {
                addView(view)
            }
            visibility = View.VISIBLE
        }
    }

    override fun focus() {
        if (!readOnly) {
            binding.chEditTextField.requestFocus()
            // Opening the keyboard is posted so it runs after the focus request has been handled;
            // in read-only mode nothing happens.
            binding.chEditTextField.post {
                Keyboard.open(context, binding.chEditTextField)
            }
        }
    }

    // The extract UI is always disabled; the given options are added on top
    fun setImeOptions(vararg options: Int) {
        // For example, setImeOptions(EditorInfo.IME_ACTION_DONE) gives IME_FLAG_NO_EXTRACT_UI or
        // IME_ACTION_DONE, and a call with no options leaves only the flag.
        var optionsBit = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        options.forEach {
            optionsBit = optionsBit or it
        }
        binding.chEditTextField.imeOptions = optionsBit
    }

    /**
     * Text color depends only on style. For each border the order is error, then focus, then
     * default, so a focused HIGHLIGHT field with hasError gets ch_bgtxt_orange_light outside and
     * ch_bgtxt_orange_normal inside. The background ignores hasError and only switches between the
     * focused and normal colors.
     */
    private fun resolveTheme() {
        binding.chEditTextField.setTextColor(ColorSpec.Semantic(style.textColor))
        binding.chLayoutTextFieldOuter.setBorderColor(
            ColorSpec.Semantic(
                when {
                    hasError -> style.errorOuterBorderColor
                    binding.chEditTextField.isFocused -> style.focusedOuterBorderColor
                    else -> style.outerBorderColor
                }
            )
        )
        binding.chLayoutTextFieldInner.setBorderColor(
            ColorSpec.Semantic(
                when {
                    hasError -> style.errorInnerBorderColor
                    binding.chEditTextField.isFocused -> style.focusedInnerBorderColor
                    else -> style.innerBorderColor
                }
            )
        )
        binding.chLayoutTextFieldInner.backColor =
            ColorSpec.Semantic(
                when {
                    binding.chEditTextField.isFocused -> style.focusedBackgroundColor
                    else -> style.backgroundColor
                }
            )
    }

    /**
     * Params of any other class, including plain FrameLayout params, make this return without
     * placing the child in a slot.
     */
    override fun onChildViewAdd(child: View, params: ViewGroup.LayoutParams) {
        val textFieldParams = params as? TextFieldParams
        when (textFieldParams?.contentPosition) {
            ContentPosition.LEFT -> setLeftContentView(child, params)
            ContentPosition.RIGHT -> setRightContentView(child, params)
            else -> return
        }
    }

    /**
     * Overriding both generators makes children declared in XML, or added without params, receive
     * TextFieldParams, which onChildViewAdd relies on.
     */
    override fun generateDefaultLayoutParams(): FrameLayout.LayoutParams =
        TextFieldParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    override fun generateLayoutParams(attrs: AttributeSet?): FrameLayout.LayoutParams = TextFieldParams(context, attrs)

}
