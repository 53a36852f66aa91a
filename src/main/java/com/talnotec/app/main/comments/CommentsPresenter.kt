/*
 * Connects the provider's result callbacks to CommentsFragment. Each callback forwards to one
 * fragment method and drops any part of the response the fragment does not use.
 */
package com.talnotec.app.main.comments

import com.talnotec.app.data.models.response.authentication.MessageResponse
import com.talnotec.app.data.models.response.homefeed.CommentItemsResponse
import com.talnotec.app.data.models.response.homefeed.DeletePostResponse
import com.talnotec.app.data.models.response.homefeed.IdResponse
import com.talnotec.app.data.models.response.homefeed.PostItemResponse
import com.talnotec.app.main.wallbase.CommentsProviderImpl

/** Joins CommentsFragment to the comments provider of the post's wall path. */
class CommentsPresenter(private val view: CommentsFragment, path: String) {

    /**
     * An anonymous subclass fixes the request path to the value given to the constructor ("wall",
     * "fanwall" or "premiumwall"), so one provider class serves every wall.
     */
    val provider: CommentsProvider = object : CommentsProviderImpl(this@CommentsPresenter) {
        override fun getPath() = path
    }

    fun onPostReceived(response: PostItemResponse) = view.showPost(response.data)

    fun onAuthenticationError(error: String?) = view.onAuthenticationError()

    fun onPostError(error: String) = view.showError(error)

    fun onNoNetworkConnection() = view.onNoNetworkConnection()

    /**
     * Both network-loss callbacks lead to the same fragment handler.
     */
    fun onNoInternetConnection() = view.onNoNetworkConnection()

    fun onCommentSent(response: IdResponse) = view.onCommentSent()

    fun onCommentSentError(error: String) = view.onCommentSentError(error)

    fun onCommentsReceived(response: CommentItemsResponse) = view.showComments(response)

    /**
     * The status code is ignored. Every failure to load comments goes to showError, which also
     * clears the loading flag.
     */
    fun onGetCommentsError(error: String, statusCode: Int) = view.showError(error)

    fun onError(error: String) = view.showError(error)

    fun onCommentDeleted(response: MessageResponse, position: Int) = view.onCommentDeleted(position)

    fun onPostDeleted(response: DeletePostResponse) = view.onPostDeleted()

    fun onCommentReported(response: MessageResponse) = view.showMessage(response.message)

    /**
     * A successful comment like needs no action, because the row already shows the new state.
     */
    fun onLikeCommentInteraction(message: String?, position: Int) {}

    fun onLikeCommentInteractionError(message: String?, position: Int) = view.revertCommentLike(position)

    /**
     * A successful post like publishes the new state to the walls, and a failure undoes the
     * immediate flip.
     */
    fun onLikePostInteraction(message: String?, position: Int) = view.onPostLikeChanged()

    fun onLikePostError(message: String?, position: Int) = view.revertPostLike()

    fun onPostReported(message: String) = view.showMessage(message)

    /**
     * A failed report only shows a message, while pin failures go through showError.
     */
    fun onPostReportError(error: String) = view.showMessage(error)

    fun onPinPostSuccess(message: String?) = view.onPinChanged(true, message)

    fun onPinPostError(error: String) = view.showError(error)

    fun onUnPinPostSuccess(message: String?) = view.onPinChanged(false, message)

    fun onUnPinPostError(error: String) = view.showError(error)
}
