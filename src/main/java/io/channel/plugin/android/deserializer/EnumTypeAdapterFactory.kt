/*
 * Builds a Gson adapter for any enum type that maps constants to and from their @SerializedName
 * strings. For unknown strings it falls back to the @DefaultEnumValue constant, or to null when
 * there is none. The lookup tables are filled once in create and captured by the returned adapter.
 */
package io.channel.plugin.android.deserializer

import io.channel.com.google.gson.Gson
import io.channel.com.google.gson.TypeAdapter
import io.channel.com.google.gson.TypeAdapterFactory
import io.channel.com.google.gson.annotations.SerializedName
import io.channel.com.google.gson.reflect.TypeToken
import io.channel.com.google.gson.stream.JsonReader
import io.channel.com.google.gson.stream.JsonToken
import io.channel.com.google.gson.stream.JsonWriter

/**
 * 알 수 없는 enum 값일 경우 [DefaultEnumValue]가 붙은 값을, 없으면 `null`을 반환하는 TypeAdapterFactory.
 *
 * @see DefaultEnumValue
 */
internal class EnumTypeAdapterFactory : TypeAdapterFactory {
  @Suppress("UNCHECKED_CAST")
  override fun <T> create(gson: Gson, typeToken: TypeToken<T?>): TypeAdapter<T?>? {
    val type = typeToken.rawType
    // Returning null lets Gson try other factories for non-enum types.
    if (!type.isEnum) return null

    val enumConstants = type.enumConstants
    val fields = type.fields

    // If several constants carry the annotation, lastOrNull picks the last one in declaration
    // order.
    val defaultValue = enumConstants.lastOrNull { enumConstant ->
      fields.any {
        it.getEnum() == enumConstant && it.isAnnotationPresent(DefaultEnumValue::class.java)
      }
    }

    val enumToString = mutableMapOf<Any?, String>()
    val stringToEnum = mutableMapOf<String, Any?>()

    enumConstants.forEach { enumConstant ->
      val field = fields.firstOrNull { it.getEnum() == enumConstant }
      val name = field?.getAnnotation(SerializedName::class.java)?.value

      // Constants without @SerializedName get no entry, so they can never be read from JSON, and
      // they are written as JSON null.
      if (name != null) {
        enumToString[enumConstant] = name
        stringToEnum[name] = enumConstant
      }
    }

    return object : TypeAdapter<T?>() {
      override fun write(writer: JsonWriter, value: T?) {
        if (value == null) {
          writer.nullValue()
        } else {
          writer.value(enumToString[value])
        }
      }
      override fun read(reader: JsonReader): T? {
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull()

          return null
        }

        // For example, "select" yields SELECT, and an unknown "foo" yields the default constant,
        // or null if none is annotated. An object or array token makes nextString throw.
        return (stringToEnum[reader.nextString()] ?: defaultValue) as T
      }
    }
  }
}
