package com.talnotec.app.data.models.response.photos

/** photos/getPhotos: one page of photos. */
class GetPhotosResponse(val data: List<Photo> = emptyList())
