/*
 * Wraps one Post under "data"; a missing key leaves an empty Post.
 */
package com.talnotec.app.data.models.response.homefeed

class PostItemResponse(var data: Post = Post())
