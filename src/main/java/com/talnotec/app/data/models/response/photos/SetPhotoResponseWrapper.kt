package com.talnotec.app.data.models.response.photos

/** photos/setPhotos. */
class SetPhotoResponseWrapper(val data: Photo? = null)
