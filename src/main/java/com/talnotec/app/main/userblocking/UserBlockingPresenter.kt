/*
 * Block and unblock outcomes, each carrying the user id; failures also carry a message.
 */
package com.talnotec.app.main.userblocking

/** Results of user/blockUser and user/unblockUser. */
interface UserBlockingPresenter {
    fun onUserSuccessfullyBlocked(userId: String)
    fun onFailedToBlockUser(userId: String, message: String)
    fun onUserSuccessfullyUnblocked(userId: String)
    fun onFailedToUnblockUser(userId: String, message: String)
}
