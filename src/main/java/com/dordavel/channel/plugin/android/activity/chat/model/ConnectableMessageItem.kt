package com.dordavel.channel.plugin.android.activity.chat.model

/**
 * A row whose bubble joins its neighbour's when both come from the same person.
 */
abstract class ConnectableMessageItem : MessageItem {
    /**
     * The neighbour may be any row or null; a row of an unknown kind counts as another person.
     */
    abstract fun isSamePerson(item: Any?): Boolean
}
