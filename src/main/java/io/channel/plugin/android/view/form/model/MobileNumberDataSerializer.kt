/*
 * Turns a MobileNumberData into one JSON string for Gson.
 */
package io.channel.plugin.android.view.form.model

import io.channel.com.google.gson.JsonElement
import io.channel.com.google.gson.JsonPrimitive
import io.channel.com.google.gson.JsonSerializationContext
import io.channel.com.google.gson.JsonSerializer
import java.lang.reflect.Type

class MobileNumberDataSerializer : JsonSerializer<MobileNumberData> {
    override fun serialize(
        data: MobileNumberData,
        type: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // Joins a plus sign, the calling code and the text with no separator, and countryCode is
        // not written; callingCode 1 with text "5550100" gives "+15550100".
        return JsonPrimitive("+${data.callingCode}${data.text}")
    }
}
