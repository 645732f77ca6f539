/*
 * Connects a web view's file-upload request to the Android content picker. getIntentChooser stores
 * the web view's callback and builds a GET_CONTENT intent for the caller to launch. One of the
 * handleResult overloads then delivers the picked URI, or null on cancel, to that callback and
 * clears it. Only one pending callback is held, so a new request first answers the old one with
 * null.
 */
package io.channel.plugin.android.feature.web_view

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback

import io.channel.plugin.android.extension.orElse
import io.channel.plugin.android.feature.lounge.LoungeActivity

internal class WebViewAttachmentModule {

    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    fun getIntentChooser(filePathCallback: ValueCallback<Array<Uri>>, acceptTypes: Array<String>): Intent {
        // Answers any earlier pending request before replacing its callback, so that callback is
        // not left waiting.
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        return Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // The broad type is narrowed by the MIME types in EXTRA_MIME_TYPES below.
            setType("*/*")
            putExtra(Intent.EXTRA_MIME_TYPES, getMimeTypesFromAcceptTypes(acceptTypes))
        }
    }

    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // Only the file chooser's request code with RESULT_OK and a non-null URI delivers a file;
        // any other case cancels with null.
        if (requestCode == LoungeActivity.FILE_CHOOSER_REQUEST_CODE
            && resultCode == RESULT_OK
            && uri != null
        ) {
            filePathCallback?.onReceiveValue(arrayOf(uri))
        } else {
            filePathCallback?.onReceiveValue(null)
        }
        this.filePathCallback = null
    }

    /**
     * Same as the other overload, but does not check the request code.
     */
    fun handleResult(resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode == RESULT_OK && uri != null) {
            filePathCallback?.onReceiveValue(arrayOf(uri))
        } else {
            filePathCallback?.onReceiveValue(null)
        }
        this.filePathCallback = null
    }

    // Accept types starting with "." are file extensions; falls back to any type when nothing usable remains
    private fun getMimeTypesFromAcceptTypes(
        acceptTypes: Array<String>,
    ): Array<String> {
        return acceptTypes.mapNotNull {
            if (it.startsWith(".")) {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.substring(1))
            } else it
        }.filter { it.isNotBlank() }
            .takeIf { it.isNotEmpty() }
            .orElse(listOf("*/*"))
            .toTypedArray()
    }
}
