package com.talnotec.app.main.livestream

/** Told the outcome of posting a live comment. */
interface LiveCommentPresenter {
    fun onLiveCommentPosted(isSuccess: Boolean)
    fun onLiveCommentPostingSentError(message: String?)
}
