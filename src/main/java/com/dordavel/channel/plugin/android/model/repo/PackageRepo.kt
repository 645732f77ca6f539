/*
 * A package version answer; isNeedToUpgrade exposes its private needToUpgrade flag.
 */
package com.dordavel.channel.plugin.android.model.repo

class PackageRepo : BaseRepo() {
  private val needToUpgrade: Boolean = false

  fun isNeedToUpgrade(): Boolean = needToUpgrade
}
