package com.dordavel.channel.plugin.android.model.rest

class File {
  val id: String? = null
  val name: String? = null
  val type: String? = null
  val size: Long = 0
  val url: String? = null
}
