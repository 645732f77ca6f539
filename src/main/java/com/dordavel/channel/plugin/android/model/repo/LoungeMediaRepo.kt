package com.dordavel.channel.plugin.android.model.repo

import io.channel.plugin.android.model.api.MediumLink
import io.channel.plugin.android.store.MediumLinkStore

internal class LoungeMediaRepo : BaseRepo() {
  val mediumLinks: List<MediumLink>? = null

  override fun update() {
    MediumLinkStore.get().mediumLinks.set(mediumLinks ?: emptyList())
  }
}
