package com.talnotec.app.main.homefeed.viewPost

/** Loads, likes and unlikes a single post. */
interface ViewPostProvider {
    fun getPost(postId: String)
    fun likePost(postId: String)
    fun unlikePost(postId: String)
    fun unSubscribe()
}
