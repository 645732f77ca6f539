package com.dordavel.channel.plugin.android.model.etc

/**
 * A person starting ("start") or stopping ("stop") to type in a chat, as the socket carries it.
 */
class Typing(
  val action: String? = null,
  val chatId: String? = null,
  val chatType: String? = null,
  val personType: String? = null,
  val personId: String? = null,
) {
  /**
   * Not a constructor parameter; stays 0 until set after creation.
   */
  var createdAt: Long = 0

  companion object {
    /**
     * chatType is always "userChat"; the person fields stay null.
     */
    @JvmStatic
    fun create(action: String, chatId: String?): Typing = Typing(action, chatId, "userChat")
  }
}
