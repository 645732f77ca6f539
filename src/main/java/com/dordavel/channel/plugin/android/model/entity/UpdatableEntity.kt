package com.dordavel.channel.plugin.android.model.entity

/**
 * An entity whose newer copy (by updatedAt) replaces an older one in the stores.
 */
interface UpdatableEntity {
  /**
   * Message, Session and UserChat implement this; it may be null.
   */
  val updatedAt: Long?
}
