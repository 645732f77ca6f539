/*
 * Holds a nested message's attachments as Gson reads them, with buttons parsed by a custom
 * deserializer, and builds a one-line preview from them.
 */
package io.channel.plugin.android.model.api

import com.dordavel.channel.plugin.android.model.rest.Block
import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.model.rest.WebPage
import com.dordavel.channel.plugin.android.util.ResUtils

import io.channel.com.google.gson.annotations.JsonAdapter
import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.deserializer.ButtonListDeserializer
import io.channel.plugin.android.model.entity.Form

data class NestedMessage(
    @SerializedName("files") val files: List<File>? = null,
    @SerializedName("blocks") val blocks: List<Block>? = null,
    @SerializedName("webPage") val webPage: WebPage? = null,
    @JsonAdapter(ButtonListDeserializer::class) @SerializedName("buttons") val buttons: List<Button>? = null,
    @SerializedName("form") val form: Form? = null
) {
    /**
     * This is declared in the body, so it is set after construction and left out of equals and
     * hashCode.
     */
    var plainText: String? = null

    /**
     * Returns the first non-null of: plain text, button titles such as "[Yes], [No]", first file
     * name, page title or url, first form label in brackets, then a default resource string; an
     * empty button list gives "".
     */
    val previewText: String
        get() = plainText ?: buttons?.joinToString(", ") { "[${it.title}]" }
        ?: files?.getOrNull(0)?.name
        ?: webPage?.run { title ?: url }
        ?: form?.run { inputs?.getOrNull(0)?.label?.let { "[$it]" } }
        ?: ResUtils.getString("ch.scripts.welcome_veil.default")
}
