/*
 * Base view for one form question. It renders the title, adding an orange " *" when the question
 * is required, plus an optional error line and a content container that subclasses fill. Values
 * arrive in two ways: setData loads a value without notifying anyone. cacheData, which subclasses
 * call on user input, stores the value, clears the error and notifies the listener with this
 * group's index.
 */
package io.channel.plugin.android.view.form.group

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChComponentFormGroupBinding
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.dsl.colored
import io.channel.plugin.android.dsl.spanned
import io.channel.plugin.android.extension.ifTrue
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChLinearLayout
import io.channel.plugin.android.view.form.listener.OnFormInputChangeListener

internal abstract class FormGroup(
    context: Context,
    title: String?,
    required: Boolean,
    hasContentPadding: Boolean,
    val index: Int
) : BaseView<ChComponentFormGroupBinding>(context) {

    protected val container: ChLinearLayout
        get() = binding.chLayoutFormGroupContent

    var data: Any? = null
        private set

    var listener: OnFormInputChangeListener? = null

    init {

        clipChildren = false

        // When the group is required and the title is null, only the asterisk is shown.
        binding.chTextFormGroupTitle.text = if (required) {
            spanned {
                append(title ?: "")
                colored(this@FormGroup.getThemedColor(ColorSpec.Semantic(R.color.ch_bgtxt_orange_normal))) {
                    append(" *")
                }
            }
        } else {
            title
        }

        // Content gets 4 dp of horizontal padding when hasContentPadding is true, otherwise none.
        val horizontalPadding = Utils.dpToPx(context, hasContentPadding.ifTrue(4f, 0f)).toInt()
        binding.chLayoutFormGroupContent.setPadding(horizontalPadding, 0, horizontalPadding, 0)
    }

    override fun initBinding(): ChComponentFormGroupBinding {

        return ChComponentFormGroupBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun release() {

        // Cleared first so that nothing triggered during the rest of the teardown reaches the
        // listener.
        listener = null

        unbindAll()
        onRelease()
    }

    abstract fun handleData(data: Any?, init: Boolean)

    open fun setData(data: Any?) {

        this.data = data
        handleData(data, true)
    }

    protected fun cacheData(data: Any?) {

        this.data = data

        handleData(data, false)

        // A new value hides any earlier error before the listener's onResetError is called.
        handleError(null)

        listener?.apply {
            onValueChange(index, data)
            onResetError(index)
        }
    }

    open fun handleError(message: String?) {

        val textView = binding.chTextFormGroupError

        if (message == null) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.setText(message)
        }
    }

    protected open fun onRelease() {}

}
