package com.talnotec.app.data.models.response.settings

import com.google.gson.annotations.SerializedName
import com.talnotec.app.data.models.response.authentication.AuthorizedUser

/** user/modUser: the user as saved. */
class ModifyUserResponse(val msg: String? = null, val data: AuthorizedUser? = null)

/** user/getUser. */
class UserDataResponse(val data: AuthorizedUser? = null)

/** user/isUsernameValid: whether the username may be taken. */
class UserValidationResponse(@SerializedName(value = "valid", alternate = ["userValidationResponse"]) val userValidationResponse: Boolean = false)

/** A user as the settings screen receives it. */
class UserResponse(val data: AuthorizedUser? = null)
