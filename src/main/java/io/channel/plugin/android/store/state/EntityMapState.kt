/*
 * Map state keyed by entity id by default, where add or upsert replaces a stored updatable entity
 * only if the new one's updatedAt is not older; other entities are always replaced.
 */
package io.channel.plugin.android.store.state

import com.dordavel.channel.plugin.android.model.entity.UpdatableEntity
import com.dordavel.channel.plugin.android.util.CompareUtils
import io.channel.plugin.android.model.entity.Entity

class EntityMapState<E : Entity>(
  callback: (E) -> String = { it.id }
): MapState<String, E>(callback) {

  override fun canUpdate(oldbie: E, newbie: E): Boolean {
    return if (oldbie is UpdatableEntity && newbie is UpdatableEntity) {
      CompareUtils.compare(oldbie.updatedAt, newbie.updatedAt) <= 0
    } else {
      true
    }
  }
}
