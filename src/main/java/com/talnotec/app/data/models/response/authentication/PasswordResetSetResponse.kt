package com.talnotec.app.data.models.response.authentication

import com.google.gson.annotations.SerializedName

/** user/passwordResetSet. */
class PasswordResetSetResponse(@SerializedName("msg") val message: String? = null, val userHash: String = "")
