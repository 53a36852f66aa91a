package com.talnotec.app.data.models.response.authentication

import com.google.gson.annotations.SerializedName

/** A reply that carries only a message. */
class MessageResponse(@SerializedName("msg") val message: String? = null)
