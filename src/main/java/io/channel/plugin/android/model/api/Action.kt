/*
 * Models a parcelable action as one of three variants, each tying a fixed type string to its
 * matching attribute payload.
 */
package io.channel.plugin.android.model.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * Sealed, so every Action is Web, Command or Wam and a when over it needs no else branch.
 */
sealed interface Action: Parcelable {
    val type: String
    val attributes: Attribute

    sealed interface Attribute: Parcelable {
        @Parcelize
        data class Command(
            val appId: String,
            val name: String,
            val params: Map<String, String>?
        ): Attribute

        @Parcelize
        data class Web(
            val url: String
        ): Attribute

        /**
         * Each wamArgs value is parcelled as a raw value, so it must be a type Parcel can write,
         * or writing fails at runtime.
         */
        @Parcelize
        data class Wam(
            val appId: String,
            val name: String,
            val wamArgs: Map<String, @RawValue Any>
        ): Attribute
    }

    @Parcelize
    data class Web(
        override val attributes: Attribute.Web
    ): Action {
        override val type: String
            get() = "web"
    }

    @Parcelize
    data class Command(
        override val attributes: Attribute.Command
    ): Action {
        override val type: String
            get() = "command"
    }

    @Parcelize
    data class Wam(
        override val attributes: Attribute.Wam
    ): Action {
        override val type: String
            get() = "wam"
    }
}
