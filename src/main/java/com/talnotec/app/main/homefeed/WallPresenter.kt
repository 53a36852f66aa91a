/*
 * Sits between a wall screen and a WallBaseProvider built for one path. Requests such as paging,
 * liking, pinning, deleting and reporting go straight to the provider; the provider reports back
 * through the on… methods, which forward to the HomefeedView. A presenter is therefore bound to a
 * single path for life, and unSubscribe should be called when its screen is destroyed.
 */
package com.talnotec.app.main.homefeed

import com.talnotec.app.data.models.response.homefeed.DeletePostResponse
import com.talnotec.app.main.wallbase.WallBaseProvider
import com.talnotec.app.main.wallbase.WallProvider

/** Joins a wall screen to the provider of one wall path ("wall", "fanwall", "premiumwall"). */
class WallPresenter(private val view: HomefeedView, private val path: String) {

    /**
     * The provider gets this presenter as its callback target, and getPath returns the
     * constructor's path, so every call hits that wall.
     */
    private val provider: WallProvider = object : WallBaseProvider(this@WallPresenter) {
        override fun getPath() = path
    }

    /**
     * lastId and dir are passed unchanged; the provider decides how they page.
     */
    fun getPosts(lastId: String, dir: String) = provider.getPosts(lastId, dir)

    fun likePost(postId: String, position: Int) = provider.likePost(postId, position)

    fun unlikePost(postId: String, position: Int) = provider.unlikePost(postId, position)

    fun onPinPost(postId: String) = provider.pinPost(postId)

    fun onUnPinPost(postId: String) = provider.unPinPost(postId)

    fun deletePost(postId: String) = provider.deletePost(postId)

    fun reportPost(postId: String) = provider.reportPost(postId)

    fun unSubscribe() = provider.unSubscribe()

    /**
     * Hides the loading indicator once the provider reports that all data has arrived.
     */
    fun onAllDataReceived() = view.hideLoading()

    fun onAuthenticationError(error: String?) = view.onAuthenticationError(error)

    fun onError(error: String) = view.onError(error)

    fun onNoNetworkConnection() = view.onNoNetworkConnection()

    fun onNoInternetConnection() = view.onNoInternetConnection()

    fun onPostLikedOrDisliked(position: Int) = view.onPostLikedOrDisliked(position)

    fun onPostLikedOrDislikedError(message: String?, position: Int) = view.onPostLikedOrDislikedError(message, position)

    fun onPostLikedOrDislikedNoNetworkError(position: Int) = view.onPostLikedOrDislikedNoNetworkError(position)

    fun onPostReported(message: String) = view.onPostReportedSuccess(message)

    fun onPostReportError(error: String) = view.onPostReportedError(error)

    fun onPostDeleted(response: DeletePostResponse) = view.onPostDeleted(response)

    fun onPinPostSuccess(message: String?) = view.onPinPostSuccess(message)

    fun onPinPostError(error: String) = view.onPinPostError(error)

    fun onUnPinPostSuccess(message: String?) = view.onUnPinPostSuccess(message)

    fun onUnPinPostError(error: String) = view.onUnPinPostError(error)
}
