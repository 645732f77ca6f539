/*
 * Marker type for socket payload models; it declares no members.
 */
package io.channel.plugin.android.model.socket

interface SocketData
