package com.dordavel.channel.plugin.android.model.repo

internal class TranslationRepo : BaseRepo() {
  val text: String? = null
  val language: String? = null
}
