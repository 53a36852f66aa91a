/*
 * Every method is reached through WallPresenter, which forwards each provider result to the
 * matching callback here.
 */
package com.talnotec.app.main.homefeed

import com.talnotec.app.data.models.response.homefeed.DeletePostResponse
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse

/** What a wall screen shows for the results of its WallPresenter. */
interface HomefeedView {
    fun onError(error: String)
    fun onNoNetworkConnection()
    fun onDataReceived(postItemsResponse: PostItemsResponse)
    fun showLoading()
    fun hideLoading()
    /**
     * position is the post's place in the list, so only that row needs updating after a like or
     * unlike.
     */
    fun onPostLikedOrDisliked(position: Int)
    fun onPostLikedOrDislikedError(message: String?, position: Int)
    fun onPostLikedOrDislikedNoNetworkError(position: Int)
    fun onPostReportedSuccess(message: String)
    fun onPostReportedError(error: String)
    fun onPinPostError(error: String?)
    fun onPinPostSuccess(message: String?)
    fun onUnPinPostError(error: String?)
    fun onUnPinPostSuccess(message: String?)
    fun onPostDeleted(deletePostResponse: DeletePostResponse)
    fun onAuthenticationError(error: String?)
    fun onNoInternetConnection()
}
