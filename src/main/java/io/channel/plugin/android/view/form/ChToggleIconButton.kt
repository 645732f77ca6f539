/*
 * A custom view that inflates a toggle-button layout into itself and shows an emoji image, loaded
 * from a URL built from the emoji text, in that layout's image view.
 */
package io.channel.plugin.android.view.form

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import com.dordavel.channel.plugin.android.databinding.ChComponentToggleButtonBinding
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.util.AssetUtils

import io.channel.plugin.android.base.view.BaseView

class ChToggleIconButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BaseView<ChComponentToggleButtonBinding>(context, attrs, defStyleAttr) {

  override fun initBinding(): ChComponentToggleButtonBinding {
    // Passing this view as parent with attachToRoot true adds the inflated layout as its child.
    return  ChComponentToggleButtonBinding.inflate(
      LayoutInflater.from(context), this, true
    )
  }

  fun setIconEmoji(emoji: String) {
    // The emoji is URL-encoded before it is put into the path, so characters that are not valid in
    // a URL stay valid; the image is center-cropped and shown without animation.
    GlideManager.with(context)
      .load(String.format("https://assets.example/asset/emoji/images/44/%s.png",
        AssetUtils.urlEncode(emoji)))
      .centerCrop()
      .dontAnimate()
      .cacheOrigin()
      .into(binding.chImageToggleButton)
  }
}
