/*
 * Gson-mapped definition of one parameter of an app command, with its localized name and
 * description supplied through NameDescI18nEntity. TypedValue.create turns typed text into the
 * Kotlin type that matches the declared Type.
 */
package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.model.entity.NameDescI18nEntity

/**
 * A parameter of an app command; its id is its default name.
 */
internal data class ParamDefinition(
    @SerializedName("name") override val defaultName: String,
    val type: Type,
    val required: Boolean = false,
    @SerializedName("description") override val defaultDescription: String? = null,
    val autoComplete: Boolean = false,
    override val nameDescI18nMap: Map<String, NameDesc>? = null,
) : NameDescI18nEntity {
    /**
     * Same value as defaultName, which is read from the JSON field name.
     */
    val id: String
        get() = defaultName

    /**
     * Each constant matches its lowercase JSON string through SerializedName.
     */
    enum class Type {
        @SerializedName("string")
        STRING,

        @SerializedName("int")
        INT,

        @SerializedName("float")
        FLOAT,

        @SerializedName("bool")
        BOOL,
    }

    /**
     * A parameter value in the type its definition asks for; text that does not parse stays text.
     */
    sealed class TypedValue<T>(val value: T) {
        class Text(value: String) : TypedValue<String>(value)
        class Integer(value: Long) : TypedValue<Long>(value)
        class Decimal(value: Double) : TypedValue<Double>(value)
        class Bool(value: Boolean) : TypedValue<Boolean>(value)

        companion object {
            /**
             * Examples: INT with "42" gives Integer(42), INT with "4.2" gives Text, and FLOAT with
             * "1e3" gives Decimal(1000.0).
             */
            fun create(type: Type, text: String): TypedValue<*> = when (type) {
                Type.STRING -> Text(text)
                // Parses as Long, so numbers beyond Int range still parse; text beyond Long range
                // becomes Text.
                Type.INT -> text.toLongOrNull()?.let(::Integer) ?: Text(text)
                Type.FLOAT -> text.toDoubleOrNull()?.let(::Decimal) ?: Text(text)
                // toBooleanStrictOrNull accepts only exactly "true" or "false", so "True" or "1"
                // stays Text.
                Type.BOOL -> text.toBooleanStrictOrNull()?.let(::Bool) ?: Text(text)
            }
        }
    }
}
