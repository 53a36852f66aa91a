package com.talnotec.app.data.models.response.homefeed

/** Result of setPost/modPost: the stored post. */
class SetPostResponse(var data: Post? = null, var message: String? = null)
