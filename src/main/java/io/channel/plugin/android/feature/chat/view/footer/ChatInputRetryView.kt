/*
 * Footer shown when sending can be retried: it inflates its layout into itself and exposes only
 * the retry button's click, so the caller decides what a retry does.
 */
package io.channel.plugin.android.feature.chat.view.footer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.dordavel.channel.plugin.android.databinding.ChPluginChatInputRetryBinding

import io.channel.plugin.android.base.view.BaseView

class ChatInputRetryView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : BaseView<ChPluginChatInputRetryBinding>(
  context = context,
  attrs = attrs,
) {
  override fun initBinding(): ChPluginChatInputRetryBinding {
    return ChPluginChatInputRetryBinding.inflate(
      LayoutInflater.from(context),
      this,
      true
    )
  }

  /**
   * Replaces any listener set on the button before.
   */
  fun setRetryClickListener(listener: (View) -> Unit) {
    binding.chButtonChatInputRetry.setOnClickListener(listener)
  }
}
