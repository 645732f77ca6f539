package com.dordavel.channel.plugin.android.model.rest

import io.channel.plugin.android.store.SettingsStore

/**
 * Texts by language code.
 */
class I18n : HashMap<String, String>() {

  /**
   * The text in the plug-in's language, else in English, else any.
   */
  fun get(): String? = this[SettingsStore.get().language.get().toString()] ?: this["en"] ?: values.firstOrNull()
}
