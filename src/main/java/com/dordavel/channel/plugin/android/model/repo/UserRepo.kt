/*
 * Wraps one user; update sets UserStore's user to it.
 */
package com.dordavel.channel.plugin.android.model.repo

import com.dordavel.channel.plugin.android.model.rest.User
import io.channel.plugin.android.store.UserStore

internal class UserRepo(val user: User) : BaseRepo() {
  override fun update() {
    UserStore.get().user.set(user)
  }
}
