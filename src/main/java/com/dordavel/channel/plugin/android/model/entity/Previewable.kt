package com.dordavel.channel.plugin.android.model.entity

/**
 * Media a full-screen popup can page through: where to load it from and its size when known.
 */
interface Previewable {
  /**
   * File and WebPage implement this, so one popup pages through both.
   */
  val url: String?
  val width: Int?
  val height: Int?
}
