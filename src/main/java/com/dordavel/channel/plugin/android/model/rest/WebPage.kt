package com.dordavel.channel.plugin.android.model.rest

class WebPage {
  val id: String? = null
  val url: String? = null
  val title: String? = null
  val description: String? = null
  val previewImageUrl: String? = null
}
