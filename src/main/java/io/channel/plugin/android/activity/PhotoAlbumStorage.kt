/*
 * Passes a filtered image list between screens under an integer key. A new save replaces the old
 * list and makes older keys read null.
 */
package io.channel.plugin.android.activity

import com.dordavel.channel.plugin.android.model.rest.File

internal object PhotoAlbumStorage {

    private val files = ArrayList<File>()

    private var idCounter: Int = 0

    @JvmStatic
    fun save(newFiles: List<File>): Int {
        idCounter += 1
        files.clear()
        // Keeps only images that have a URL.
        files.addAll(newFiles.filter { it.isImage() && it.url != null })
        return idCounter
    }

    fun getFiles(id: Int): List<File>? {
        return if (idCounter == id) files else null
    }

    fun clear(id: Int) {
        if (idCounter == id) {
            files.clear()
        }
    }
}
