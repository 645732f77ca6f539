package com.dordavel.channel.plugin.android.model.rest

class Country {
  val code: String? = null
  val name: String? = null
  val callingCode: String? = null
}
