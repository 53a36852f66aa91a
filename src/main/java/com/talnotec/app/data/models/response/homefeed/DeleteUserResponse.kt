package com.talnotec.app.data.models.response.homefeed

import com.google.gson.annotations.SerializedName

/** user/deleteUser: request (or cancel) of the account's deletion. */
class DeleteUserResponse(@SerializedName("msg") val message: String? = null)
