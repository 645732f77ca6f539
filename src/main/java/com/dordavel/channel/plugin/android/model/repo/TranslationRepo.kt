/*
 * A translation answer with text, blocks and language; its update stores nothing.
 */
package com.dordavel.channel.plugin.android.model.repo

import com.dordavel.channel.plugin.android.model.rest.Block

internal class TranslationRepo : BaseRepo() {
  val text: String? = null
  val blocks: List<Block>? = null
  val language: String? = null
}
