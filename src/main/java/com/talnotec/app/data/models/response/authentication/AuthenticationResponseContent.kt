package com.talnotec.app.data.models.response.authentication

/** user/authenticate: the hash that signs the user's later requests. */
class AuthenticationResponseContent(val userHash: String = "")
