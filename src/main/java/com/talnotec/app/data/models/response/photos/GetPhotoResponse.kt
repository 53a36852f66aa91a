package com.talnotec.app.data.models.response.photos

/** photos/getPhoto. */
class GetPhotoResponse(val data: Photo? = null)
