package io.channel.plugin.android.util

import android.net.Uri

internal object UrlUtils {

    private val youTubeHosts = setOf("youtube.com", "www.youtube.com", "m.youtube.com", "youtu.be", "www.youtu.be")

    /**
     * The video id of a YouTube link (watch?v=, youtu.be/, embed/, shorts/ or v/ forms); null for other links.
     */
    @JvmStatic
    fun getYouTubeVideoId(url: String?): String? {
        val uri = url?.let(Uri::parse) ?: return null
        // The host is compared in lower case against exact names, so other subdomains never match.
        if (uri.host?.lowercase() !in youTubeHosts) return null
        val segments = uri.pathSegments
        val id = when {
            // youtu.be links carry the id as the first path segment, so youtu.be/abc gives abc.
            uri.host?.lowercase()?.endsWith("youtu.be") == true -> segments.firstOrNull()
            segments.firstOrNull() == "watch" -> uri.getQueryParameter("v")
            segments.size >= 2 && segments[0] in setOf("embed", "shorts", "v") -> segments[1]
            else -> null
        }
        // A blank id, as from watch?v= with no value, gives null.
        return id?.takeIf { it.isNotBlank() }
    }
}
