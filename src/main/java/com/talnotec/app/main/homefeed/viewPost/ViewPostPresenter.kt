/*
 * Callbacks through which ViewPostProvider reports loading, liking and unliking a single post, and
 * their errors.
 */
package com.talnotec.app.main.homefeed.viewPost

import com.talnotec.app.data.models.response.homefeed.PostItemResponse

/** Results of ViewPostProvider. */
interface ViewPostPresenter {
    fun onDataReceived(postItemResponse: PostItemResponse)
    fun onDataReceivedError(error: String)
    fun onAuthenticationError(error: String?)
    fun onNoNetworkConnection()
    fun onError(error: String)
    fun onPostLiked()
    fun onPostDisliked()
}
