/*
 * Resolves a localized name and description from the current user's language, falling back to
 * defaults supplied by the implementing entity.
 */
package io.channel.plugin.android.model.entity

import io.channel.plugin.android.extension.orElse
import io.channel.plugin.android.model.api.NameDesc
import io.channel.plugin.android.store.UserStore

internal interface NameDescI18nEntity {
    val defaultName: String
    val defaultDescription: String?
    val nameDescI18nMap: Map<String, NameDesc>?

    val name: String?
        get() {
            // This reads UserStore on each access. A null user, language, map or entry produces
            // null, which orElse receives along with defaultName.
            val user = UserStore.get().user.get()
            val lang = user?.language

            return orElse(lang?.let { nameDescI18nMap?.get(it)?.name }, defaultName)
        }

    val description: String?
        get() {
            val user = UserStore.get().user.get()
            val lang = user?.language

            return orElse(lang?.let { nameDescI18nMap?.get(it)?.description }, defaultDescription)
        }
}
