/*
 * Relays one mention lookup to a MentionsProviderResponse with the prefix that was searched, so
 * the receiver can tell which query the users belong to; an error is logged and reported as an
 * empty user list.
 */
package com.talnotec.app.main.wallbase

import com.talnotec.app.data.models.response.main.UserMentionsResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.comments.MentionsProviderResponse
import rx.Observer

/** Hands the users found for one typed @prefix to the comments screen. */
class UserMentionsObserver(
    private val callback: MentionsProviderResponse,
    private val usernamePrefix: String,
) : Observer<UserMentionsResponse> {

    override fun onNext(response: UserMentionsResponse) {
        callback.onMentionsFound(usernamePrefix, response.data)
    }

    override fun onError(e: Throwable) {
        TalnoTecLogger.d("UserMentionsObserver", e.message)
        callback.onMentionsFound(usernamePrefix, emptyList())
    }

    override fun onCompleted() {}
}
