/*
 * One country from the countries call, with its calling code and flag image.
 */
package com.dordavel.channel.plugin.android.model.rest

class Country {
  val code: String = ""
  val name: String = ""
  val callingCode: String = ""
  val flagImageUrl: String? = null
}
