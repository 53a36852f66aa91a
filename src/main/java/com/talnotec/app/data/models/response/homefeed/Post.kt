package com.talnotec.app.data.models.response.homefeed

/** A wall post (Gson). mediaType: 0 text only, 1 image, 2 video, 3 YouTube link; mediaUrl is that media. */
class Post(
    var id: String = "",
    var message: String? = null,
    var owner: User = User(),
    var createdTs: Long = 0,
    var mediaType: Int = 0,
    var mediaUrl: String? = null,
    var ratio: Float = 0f,
    var likes: Long = 0,
    var liked: Boolean = false,
    var comments: Long = 0,
    var lastCommentTs: Long = 0,
    var views: Long = 0,
    var pinned: Boolean = false,
    var locked: Boolean = false,
    var fanPost: Boolean = false,
)
