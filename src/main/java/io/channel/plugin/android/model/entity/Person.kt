/*
 * Combines an entity id, person type and id, and profile fields.
 */
package io.channel.plugin.android.model.entity

internal interface Person : Entity, PersonEntity, ProfileEntity
