/*
 * A language the service offers, with its code and its localized name.
 */
package com.dordavel.channel.plugin.android.model.rest

class Language {
  val code: String? = null
  val localizedName: String? = null
}
