/*
 * Kinds of reference source that Gson maps from "document", "faq" and "faqV2".
 */
package io.channel.plugin.android.model.enumerate

import io.channel.com.google.gson.annotations.SerializedName

internal enum class AlfReferenceType {
    @SerializedName("document")
    Document,

    @SerializedName("faq")
    Faq,

    @SerializedName("faqV2")
    FaqV2
}
