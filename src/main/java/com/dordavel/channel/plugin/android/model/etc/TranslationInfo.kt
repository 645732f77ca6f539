package com.dordavel.channel.plugin.android.model.etc

import com.dordavel.channel.plugin.android.enumerate.TranslationState
import com.dordavel.channel.plugin.android.model.rest.Block
import io.channel.plugin.android.model.entity.Entity

/**
 * Where the translation of one message into one language stands, and its text once translated; kept in
 * TranslationStore under createKey.
 */
class TranslationInfo(
  override val id: String,
  val state: TranslationState,
  val blocks: List<Block> = emptyList(),
) : Entity {

  companion object {
    /**
     * Example: chat c1, message m2, language ko gives "c1:m2:ko"; a null chatId gives
     * "null:m2:ko".
     */
    @JvmStatic
    fun createKey(chatId: String?, messageId: String, language: String): String = "$chatId:$messageId:$language"
  }
}
