package com.talnotec.app.data.models.response.photos

import com.google.gson.annotations.SerializedName

/** photos/deletePhoto. */
class DeletePhotosResponse(@SerializedName("msg") val message: String? = null)
