package com.talnotec.app.data.models.response.homefeed

/** One page of comments; edge is true when no older page follows. */
class CommentItemsResponse(var data: List<CommentContentItem> = emptyList(), var edge: Boolean = false)
