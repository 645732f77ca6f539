package com.dordavel.channel.plugin.android.model.rest

/**
 * One block of a message's text: "text", "code" or "bullets" (whose items are blocks again).
 */
class Block {
  /**
   * Only type, value and blocks come from JSON; the transient field is skipped when parsing.
   */
  val type: String? = null
  val value: String? = null
  val blocks: List<Block>? = null

  /**
   * The block's text once parsed for display; not sent by the server.
   */
  @Transient
  var formattedSpanMessage: CharSequence? = null
}
