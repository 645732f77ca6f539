/*
 * Turns a JSON array into a list of Button objects by parsing each element with a private Gson
 * that can resolve polymorphic Action types.
 */
package io.channel.plugin.android.deserializer

import io.channel.com.google.gson.Gson
import io.channel.com.google.gson.GsonBuilder
import io.channel.com.google.gson.JsonDeserializationContext
import io.channel.com.google.gson.JsonDeserializer
import io.channel.com.google.gson.JsonElement
import io.channel.plugin.android.model.api.Button
import java.lang.reflect.Type

internal class ButtonListDeserializer: JsonDeserializer<List<Button>> {
  /**
   * Built once per deserializer instance, so that nested action objects resolve to their subclass
   * by "type".
   */
  private val gson: Gson = GsonBuilder()
    .registerTypeAdapterFactory(AppCommandRuntimeTypeAdapterFactory.createActionAdapterFactory())
    .create()

  override fun deserialize(
    json: JsonElement,
    typeOfT: Type,
    context: JsonDeserializationContext
  ): List<Button> {
    // Non-array input, or any element that is not an object, throws from asJsonArray or
    // asJsonObject, and an empty array gives an empty list.
    return json.asJsonArray.map { element ->
      gson.fromJson(element.asJsonObject, Button::class.java)
    }
  }
}
