package com.talnotec.app.main.homefeed.makepost

/** Process-wide flag: a post was just created, so the wall puts the newest post on top. */
class NewPost private constructor() {

    private var newPost = false

    fun isNewPost(): Boolean = newPost

    fun setNewPost(newPost: Boolean) {
        this.newPost = newPost
    }

    fun clear() {
        newPost = false
    }

    companion object {
        private val instance = NewPost()

        @JvmStatic
        fun getInstance(): NewPost = instance
    }
}
