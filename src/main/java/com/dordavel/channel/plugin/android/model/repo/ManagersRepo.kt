/*
 * An answer carrying managers; the inherited update puts its managers and bots into their stores.
 */
package com.dordavel.channel.plugin.android.model.repo

internal class ManagersRepo : PeopleRepo()
