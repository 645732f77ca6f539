/*
 * Link preview data for a message. It previews through url, width and height, while previewUrl is
 * kept as a separate field.
 */
package com.dordavel.channel.plugin.android.model.rest

import com.dordavel.channel.plugin.android.model.entity.Previewable

class WebPage : Previewable {
  val id: String? = null
  override val url: String? = null
  val title: String? = null
  val description: String? = null
  val publisher: String? = null
  val previewUrl: String? = null
  override val width: Int? = null
  override val height: Int? = null
}
