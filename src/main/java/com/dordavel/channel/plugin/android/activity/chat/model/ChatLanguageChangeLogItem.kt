package com.dordavel.channel.plugin.android.activity.chat.model

/**
 * A proposal to change the chat's translation language, or the note that it was changed.
 */
data class ChatLanguageChangeLogItem(
    val isConfirm: Boolean,
    val actualCurrentLanguageName: String,
    val expectedChangeLanguageName: String,
)
