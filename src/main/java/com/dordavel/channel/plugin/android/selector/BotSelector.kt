/*
 * Reads bots from the shared bot store: the default one by its stored id, or the first bot whose
 * default name equals the given name; a null name gives null.
 */
package com.dordavel.channel.plugin.android.selector

import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.store.BotStore

internal object BotSelector {

  @JvmStatic
  fun getDefaultBot(): Bot? = BotStore.get().bots[BotStore.get().defaultBotId.get()]

  @JvmStatic
  fun getBotByName(name: String?): Bot? =
    name?.let { BotStore.get().bots.get().values.firstOrNull { bot -> bot.defaultName == it } }
}
