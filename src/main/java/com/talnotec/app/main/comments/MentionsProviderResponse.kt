package com.talnotec.app.main.comments

import com.talnotec.app.data.models.response.homefeed.User

/** Receives the users matching a typed @prefix (empty when none or on error). */
interface MentionsProviderResponse {
    fun onMentionsFound(usernamePrefix: String, users: List<User>)
}
