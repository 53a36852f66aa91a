/*
 * Request interface behind the comments screen. CommentsPresenter builds its implementation, and
 * results come back through the presenter's callbacks.
 */
package com.talnotec.app.main.comments

/** Network calls of one post's comments screen. */
interface CommentsProvider {
    fun getPost(postId: String)
    fun sendComment(postId: String, message: String, mentionedUsersIds: List<String>)
    /**
     * lastId is the paging cursor, empty for the first page, and dir is the direction.
     * CommentsFragment always passes "next".
     */
    fun getComments(postId: String, lastId: String, dir: String)
    fun findUserMentions(usernamePrefix: String?, callback: MentionsProviderResponse)
    /**
     * The position is passed back with the result so the caller can update that row.
     */
    fun deleteComment(commentId: String, position: Int)
    fun deletePost(postId: String)
    fun reportComment(commentId: String)
    fun likeComment(commentId: String, position: Int)
    fun unlikeComment(commentId: String, position: Int)
    fun likePost(postId: String, position: Int)
    fun unlikePost(postId: String, position: Int)
    fun reportPost(postId: String)
    fun pinPost(pinPost: String)
    fun unPinPost(unPinPost: String)
    /**
     * Called from CommentsFragment.onDestroy.
     */
    fun unSubscribe()
}
