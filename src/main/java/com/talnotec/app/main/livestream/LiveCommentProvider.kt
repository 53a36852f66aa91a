package com.talnotec.app.main.livestream

import com.talnotec.app.network.OnRxPresenterListener

/** Posts live comments (live/setComment); giftId is the gift index, null for a plain comment. */
interface LiveCommentProvider : OnRxPresenterListener {
    fun postLiveComment(message: String, mentionedUsersIds: List<String>, giftId: Int?)
}
