package com.talnotec.app.data.models.response.homefeed

/** A comment on a post (Gson). */
class CommentContentItem(
    var id: String = "",
    var message: String = "",
    var user: User = User(),
    var createdTs: Long = 0,
    var likes: Long = 0,
    var liked: Boolean = false,
)
