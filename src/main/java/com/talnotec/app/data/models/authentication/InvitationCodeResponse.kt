package com.talnotec.app.data.models.authentication

/** user/checkInvitation. */
class InvitationCodeResponse(val msg: String? = null)
