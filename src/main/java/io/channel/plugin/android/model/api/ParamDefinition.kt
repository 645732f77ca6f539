package io.channel.plugin.android.model.api

/**
 * A parameter of an app command.
 */
data class ParamDefinition(
    val name: String,
    val type: Type,
    val required: Boolean = false,
    val description: String? = null,
    val autoComplete: Boolean = false,
) {
    enum class Type {
        @io.channel.com.google.gson.annotations.SerializedName("string")
        STRING,

        @io.channel.com.google.gson.annotations.SerializedName("int")
        INT,

        @io.channel.com.google.gson.annotations.SerializedName("float")
        FLOAT,

        @io.channel.com.google.gson.annotations.SerializedName("bool")
        BOOL,
    }
}
