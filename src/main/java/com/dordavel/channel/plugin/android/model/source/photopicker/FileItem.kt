package com.dordavel.channel.plugin.android.model.source.photopicker

import android.net.Uri

/**
 * A file the user picked to send.
 */
class FileItem(
    val uri: Uri,
    val name: String?,
)
