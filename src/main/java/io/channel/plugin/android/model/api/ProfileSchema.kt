package io.channel.plugin.android.model.api

/**
 * A profile field the channel asks users to fill in.
 */
class ProfileSchema {
    /**
     * Every field may be null, and nothing here checks that it is set.
     */
    val key: String? = null
    val type: String? = null
    val name: String? = null
    val nameI18nMap: Map<String, String>? = null
}
