package com.talnotec.app.main.homefeed.makepost

import android.os.Bundle

/** Builds the MakeAPost bundle: media type, media ratio, and for an edit the post's id, text and media. */
class PostBundleBuilder {

    private val bundle = Bundle()

    fun mediaType(mediaType: Int) = apply { bundle.putInt(MEDIA_TYPE, mediaType) }

    fun ratio(ratio: Float) = apply { bundle.putFloat(RATIO, ratio) }

    fun postId(postId: String) = apply { bundle.putString(POST_ID, postId) }

    fun message(message: String?) = apply { bundle.putString(MESSAGE, message) }

    fun mediaUrl(mediaUrl: String?) = apply { bundle.putString(MEDIA_URL, mediaUrl) }

    fun build(): Bundle = bundle

    companion object {
        const val MEDIA_TYPE = "mediaType"
        const val RATIO = "ratio"
        const val POST_ID = "postId"
        const val MESSAGE = "message"
        const val MEDIA_URL = "mediaUrl"
    }
}
