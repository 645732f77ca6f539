package com.dordavel.channel.plugin.android.model.entity

/**
 * A file as the screens show it: where to load it from and what to call it.
 */
interface FileMeta {
  /**
   * All nullable: a file may arrive without id, name or url.
   */
  val id: String?
  val name: String?
  val url: String?
}
