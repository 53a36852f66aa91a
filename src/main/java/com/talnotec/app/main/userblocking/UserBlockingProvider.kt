/*
 * Starts block and unblock requests for a user id, plus unSubscribe.
 */
package com.talnotec.app.main.userblocking

interface UserBlockingProvider {
    fun blockUser(userId: String)
    fun unblockUser(userId: String)
    fun unSubscribe()
}
