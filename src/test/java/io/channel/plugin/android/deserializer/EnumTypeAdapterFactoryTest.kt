/*
 * Checks the enum adapter factory through Gson. A JSON string maps to the constant with that
 * serialized name, and an unknown string such as rating maps to UNKNOWN without throwing. JSON
 * null stays null, and writing an enum produces its serialized name.
 */
package io.channel.plugin.android.deserializer

import io.channel.com.google.gson.GsonBuilder
import io.channel.plugin.android.model.enumerate.FormInputType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EnumTypeAdapterFactoryTest {
  private val gson = GsonBuilder().registerTypeAdapterFactory(EnumTypeAdapterFactory()).create()

  @Test
  fun readsEnumsBySerializedNameAndUnknownOnesAsTheDefault() {
    assertEquals(FormInputType.SINGLE_SELECT, gson.fromJson("\"singleSelect\"", FormInputType::class.java))
    assertEquals(FormInputType.UNKNOWN, gson.fromJson("\"rating\"", FormInputType::class.java))
    assertNull(gson.fromJson("null", FormInputType::class.java))
    assertEquals("\"multiSelect\"", gson.toJson(FormInputType.MULTI_SELECT))
  }
}
