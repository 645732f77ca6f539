package io.channel.plugin.android.socket

import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.enumerate.SocketStatus
import com.dordavel.channel.plugin.android.model.etc.Typing
import com.dordavel.channel.plugin.android.util.ParseUtils

import io.channel.io.socket.client.IO
import io.channel.io.socket.client.Socket
import io.channel.plugin.android.global.ChannelFrontJWT
import io.channel.plugin.android.store.SocketStore

import org.json.JSONObject

/**
 * The one socket connection of the booted user: authenticates with the session JWT, hands the
 * server's events to SocketInterceptor and keeps SocketStore.socketState current. A dropped
 * connection is not retried here; the next connect() opens a new one.
 */
class SocketManager private constructor() {

    private var socket: Socket? = null

    // The chat the user has open, joined again whenever the socket becomes ready.
    private var chatId: String? = null

    @Synchronized
    fun connect() {
        // Without a session JWT or an app context there is nothing to connect with. An existing
        // socket is kept, so repeated calls do nothing.
        val jwt = ChannelFrontJWT.jwt ?: return
        val url = ChannelIO.getAppContext()?.getString(R.string.socket_endpoint) ?: return
        if (socket != null) return

        val options = IO.Options().apply {
            // Each connect gets a new connection, and a dropped one is never retried by the client
            // itself.
            forceNew = true
            reconnection = false
        }
        val socket = IO.socket(url, options)
        // Stored before connecting, so a second connect() returns early.
        this.socket = socket
        setState(SocketStatus.CONNECTING)

        socket.on(Socket.EVENT_CONNECT) {
            setState(SocketStatus.CONNECTED)
            // The JWT can only be sent once the connection is up.
            socket.emit(SocketEvent.ACTION_AUTHENTICATION, jwt)
        }
        socket.on(SocketEvent.READY) {
            setState(SocketStatus.READY)
            // A join made while there was no socket only recorded chatId. It is sent here on each
            // ready connection.
            chatId?.let { socket.emit(SocketEvent.ACTION_JOIN, it) }
        }
        socket.on(SocketEvent.UNAUTHORIZED) { disconnect() }
        socket.on(Socket.EVENT_CONNECT_ERROR) { disconnect() }
        // Any failure or drop tears the socket down, which lets the next connect() start a new
        // one.
        socket.on(Socket.EVENT_DISCONNECT) { disconnect() }

        socket.on(SocketEvent.CREATE, SocketInterceptor.onCreate)
        socket.on(SocketEvent.UPDATE, SocketInterceptor.onUpdate)
        socket.on(SocketEvent.DELETE, SocketInterceptor.onDelete)
        socket.on(SocketEvent.TYPING, SocketInterceptor.onTyping)
        socket.on(SocketEvent.PUSH, SocketInterceptor.onPush)

        socket.connect()
    }

    @Synchronized
    fun disconnect() {
        socket?.let {
            // Listeners go first, so nothing from the closed connection reaches the stores.
            it.off()
            it.disconnect()
        }
        // Cleared even when no socket existed, so the state always ends DISCONNECTED.
        socket = null
        setState(SocketStatus.DISCONNECTED)
    }

    /** The user opened a chat: its events reach this client while it stays joined. */
    @Synchronized
    fun join(chatId: String) {
        this.chatId = chatId
        socket?.emit(SocketEvent.ACTION_JOIN, chatId)
    }

    @Synchronized
    fun leave(chatId: String) {
        // Only the chat being remembered is forgotten. Leaving another chat keeps the open one for
        // re-joining.
        if (this.chatId == chatId) {
            this.chatId = null
        }
        socket?.emit(SocketEvent.ACTION_LEAVE, chatId)
    }

    @Synchronized
    fun typing(typing: Typing) {
        // Typing is serialised with the plug-in's Gson, then parsed into a JSON object for
        // emitting.
        socket?.emit(SocketEvent.TYPING, JSONObject(ParseUtils.getCustomGson().toJson(typing)))
    }

    private fun setState(status: SocketStatus) {
        SocketStore.get().socketState.set(status)
    }

    companion object {
        /**
         * All methods lock this one instance, so connect, disconnect and the socket callbacks that
         * call disconnect() do not interleave.
         */
        private val instance = SocketManager()

        @JvmStatic
        fun get(): SocketManager = instance
    }
}
