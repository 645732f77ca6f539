@file:JvmName("SocketInterceptorKt")

package io.channel.plugin.android.socket

import org.json.JSONObject

/**
 * Produces e.g. "message (42): " when type and entity.id are present; any missing part yields an
 * empty string.
 */
fun JSONObject.getLogTag(): String {
    return try {
        val type = getStringOrNull("type") ?: throw NullPointerException()
        val entityObject = getObjectOrNull("entity") ?: throw NullPointerException()
        val id = entityObject.getStringOrNull("id") ?: throw NullPointerException()

        String.format("%s (%s): ", type, id)
    } catch (ex: Exception) {
        ""
    }
}

/**
 * Returns null only when the key is absent; a present non-string value is converted to a string by
 * getString.
 */
fun JSONObject.getStringOrNull(key: String): String? =
    if (has(key)) getString(key) else null

/**
 * Returns null only when the key is absent; a present value that is not an object makes
 * getJSONObject throw.
 */
fun JSONObject.getObjectOrNull(key: String): JSONObject? =
    if (has(key)) getJSONObject(key) else null
