package com.dordavel.channel.plugin.android.model.rest

import com.dordavel.channel.plugin.android.model.entity.FileMeta

class File : FileMeta {
  override val id: String? = null
  override val name: String? = null
  val type: String? = null
  val size: Long = 0
  override val url: String? = null

  fun isImage(): Boolean = type?.startsWith("image") == true
}
