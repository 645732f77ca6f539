/*
 * Defines the string names for events received over the socket and for the actions sent to it,
 * including authentication, room join and leave, and heartbeat.
 */
package io.channel.plugin.android.socket

object SocketEvent {
    // event
    const val AUTHENTICATED = "authenticated"
    const val CREATE = "create"
    const val READY = "ready"
    const val UPDATE = "update"
    const val DELETE = "delete"
    const val JOINED = "joined"
    const val LEAVED = "leaved"
    const val PUSH = "push"
    const val UNAUTHORIZED = "unauthorized"
    const val TYPING = "typing"

    // action
    const val ACTION_AUTHENTICATION = "authentication"
    const val ACTION_JOIN = "join"
    const val ACTION_LEAVE = "leave"
    const val ACTION_HEARTBEAT = "heartbeat"
}
