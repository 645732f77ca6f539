/*
 * Response that holds footer categories keyed by string, whose update writes the whole map into
 * FooterCategoryStore's footerCategoryMap through set.
 */
package io.channel.plugin.android.model.response

import com.dordavel.channel.plugin.android.model.repo.BaseRepo

import io.channel.plugin.android.model.api.FooterCategory
import io.channel.plugin.android.store.FooterCategoryStore

internal data class FooterCategoriesResponse(
    val footerCategories: Map<String, FooterCategory>
) : BaseRepo() {
    override fun update() {
        FooterCategoryStore.get().footerCategoryMap.set(footerCategories)
    }
}
