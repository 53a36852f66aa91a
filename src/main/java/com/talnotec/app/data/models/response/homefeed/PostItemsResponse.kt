package com.talnotec.app.data.models.response.homefeed

/** One page of posts; edge is true when no older page follows. */
class PostItemsResponse(var data: List<Post> = emptyList(), var edge: Boolean = false)
