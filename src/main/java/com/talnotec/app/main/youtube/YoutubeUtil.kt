package com.talnotec.app.main.youtube

import android.net.Uri

object YoutubeUtil {

    /** The video id of a YouTube link (watch?v=, youtu.be/, /embed/, /shorts/), or null. */
    @JvmStatic
    fun getYoutubeVideoId(url: String): String? {
        val uri = Uri.parse(url)
        uri.getQueryParameter("v")?.takeIf { it.isNotEmpty() }?.let { return it }
        val segments = uri.pathSegments
        if (uri.host?.contains("youtu.be") == true) return segments.firstOrNull()
        val index = segments.indexOfFirst { it == "embed" || it == "shorts" || it == "v" }
        return if (index >= 0) segments.getOrNull(index + 1) else null
    }
}
