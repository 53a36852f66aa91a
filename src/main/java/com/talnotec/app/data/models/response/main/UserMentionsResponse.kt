package com.talnotec.app.data.models.response.main

import com.talnotec.app.data.models.response.homefeed.User

/** Users whose username starts with the typed prefix. */
class UserMentionsResponse(var data: List<User> = emptyList())
