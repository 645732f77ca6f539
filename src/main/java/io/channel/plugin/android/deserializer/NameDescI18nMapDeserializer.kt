/*
 * Converts a JSON object keyed by locale into a map of NameDesc values, reading each entry's name
 * and description strings.
 */
package io.channel.plugin.android.deserializer

import io.channel.com.google.gson.JsonDeserializationContext
import io.channel.com.google.gson.JsonDeserializer
import io.channel.com.google.gson.JsonElement
import io.channel.plugin.android.model.api.NameDesc
import java.lang.reflect.Type

internal class NameDescI18nMapDeserializer : JsonDeserializer<Map<String, NameDesc>?> {
  override fun deserialize(
    json: JsonElement,
    typeOfT: Type,
    context: JsonDeserializationContext?
  ): Map<String, NameDesc>? {
    // Any input that is not an object, including arrays and primitives, yields null rather than an
    // empty map.
    return if (json.isJsonObject) {
      // Entries whose value is not an object are dropped, and missing or non-primitive name or
      // description fields become null.
      json.asJsonObject.entrySet().mapNotNull { (locale, json) ->
        if (!json.isJsonObject) null else {
          locale to json.asJsonObject.let {
            NameDesc(
              name = it["name"]?.getAsStringOrNull(),
              description = it["description"]?.getAsStringOrNull()
            )
          }
        }
      }.toMap()
    } else null
  }

  /**
   * Numbers and booleans count as primitives, so they come back in their string form, while JSON
   * null gives null.
   */
  private fun JsonElement.getAsStringOrNull(): String? =
    if (this.isJsonPrimitive) {
      this.asString
    } else {
      null
    }
}
