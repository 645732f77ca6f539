/*
 * A chat message as the front API returns it; Gson fills it from JSON, and any field the JSON
 * lacks keeps its default. It is an Entity by id, an UpdatableEntity by updatedAt, and a
 * PersonEntity by the sender's type and id.
 */
package com.dordavel.channel.plugin.android.model.rest

import io.channel.com.google.gson.annotations.JsonAdapter
import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.deserializer.ButtonListDeserializer
import io.channel.plugin.android.model.api.Button
import io.channel.plugin.android.model.api.MessageMeet
import com.dordavel.channel.plugin.android.model.entity.UpdatableEntity
import io.channel.plugin.android.model.entity.Entity
import io.channel.plugin.android.model.entity.Form
import io.channel.plugin.android.model.entity.PersonEntity
import io.channel.plugin.android.model.enumerate.AlertLevel

class Message : Entity, UpdatableEntity, PersonEntity {
  override val id: String = ""
  val chatId: String? = null
  val chatType: String? = null
  override val personType: String? = null
  override val personId: String? = null
  val requestId: String? = null
  val plainText: String? = null
  val blocks: List<Block>? = null
  val files: List<File>? = null
  val webPage: WebPage? = null
  /**
   * Read by ButtonListDeserializer instead of Gson's default list handling.
   */
  @JsonAdapter(ButtonListDeserializer::class)
  val buttons: List<Button>? = null
  val form: Form? = null
  val marketing: Marketing? = null
  val alertLevel: AlertLevel? = null
  val meet: MessageMeet? = null
  val createdAt: Long? = null
  override val updatedAt: Long? = null
  /**
   * Called "removed" in the JSON; callers read it as isDeleted.
   */
  @SerializedName("removed")
  val isDeleted: Boolean = false
  val displayAsChannel: Boolean = false
}
