/*
 * An answer carrying lounge media; update sets MediumLinkStore's mediumLinks to its list.
 */
package com.dordavel.channel.plugin.android.model.repo

import io.channel.plugin.android.model.api.MediumLink
import io.channel.plugin.android.store.MediumLinkStore

internal class LoungeMediaRepo(val mediumLinks: List<MediumLink>) : BaseRepo() {
  override fun update() {
    MediumLinkStore.get().mediumLinks.set(mediumLinks)
  }
}
