/*
 * Lists the three appearance modes, each tied to a string key.
 */
package io.channel.plugin.android.open.model

public enum class Appearance(public val key: String) {

    LIGHT("light"),
    DARK("dark"),
    SYSTEM("system")
}
