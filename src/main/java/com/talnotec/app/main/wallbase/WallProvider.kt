/*
 * Calls a wall screen makes: fetching a page of posts, liking, reporting, deleting, pinning and
 * unsubscribing.
 */
package com.talnotec.app.main.wallbase

/** Network calls of one wall. */
interface WallProvider {
    fun getPosts(lastId: String, dir: String)
    fun likePost(postId: String, position: Int)
    fun unlikePost(postId: String, position: Int)
    fun reportPost(postId: String)
    fun deletePost(postId: String)
    fun pinPost(pinPost: String)
    fun unPinPost(unPinPost: String)
    fun unSubscribe()
}
