/*
 * Models a chat message made of picked files that is waiting to be sent or has failed, deriving
 * its sort key and message type from the sending state held by SendItem. recreate() starts a fresh
 * attempt with a new timestamp, request id and WAITING state, while recreateWithSendingStateOf()
 * keeps the identity and changes only the state.
 */
package com.dordavel.channel.plugin.android.activity.chat.model

import android.net.Uri
import com.dordavel.channel.plugin.android.activity.chat.type.ContentType
import com.dordavel.channel.plugin.android.activity.chat.type.MessageType
import com.dordavel.channel.plugin.android.enumerate.SendingState
import com.dordavel.channel.plugin.android.model.source.photopicker.FileItem
import com.dordavel.channel.plugin.android.util.Utils

class SendFilesItem(
    chatId: String?,
    page: String?,
    val files: List<FileItem>,
    createdAt: Long = System.currentTimeMillis(),
    requestId: String = Utils.generateRequestId(createdAt),
    sendingState: SendingState = SendingState.WAITING
) : SendItem(chatId, page, createdAt, requestId, sendingState) {

    val firstFileName: String = files.firstOrNull()?.name ?: ""
    /**
     * Evaluated at construction, so files must hold at least one item or creating the object
     * throws.
     */
    val firstFileUri: Uri = files.first().uri

    val filesCount: Int = files.size

    fun hasSingleFile() = filesCount == 1
    fun hasMultipleFiles() = !hasSingleFile()

    // Failed items sort just below the items still being sent
    override val primaryKey: Long
        get() = if (state != SendingState.FAIL) Long.MAX_VALUE else Long.MAX_VALUE - 1

    override fun recreate(): SendItem {
        // Omitting createdAt, requestId and state lets the defaults give current time, a newly
        // generated request id and WAITING.
        return SendFilesItem(chatId, page, files)
    }

    override fun recreateWithSendingStateOf(newState: SendingState): SendItem {
        return SendFilesItem(chatId, page, files, createdAt, requestId, newState)
    }

    override fun shouldShowTempMessage(): Boolean = false

    override fun getContentType(): ContentType = ContentType.FILE

    override val type: MessageType
        get() = when (state) {
            SendingState.FAIL -> MessageType.FAILED_FILE
            else -> MessageType.SENDING_FILE
        }

    /**
     * Returns the index of the first file whose name matches, or -1 when none does.
     */
    fun getIndexOfFileName(fileName: String): Int {
        return files.indexOfFirst { it.name == fileName }
    }
}
