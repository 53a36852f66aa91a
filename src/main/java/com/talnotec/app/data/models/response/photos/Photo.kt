package com.talnotec.app.data.models.response.photos

/** A photo of the gallery. */
class Photo(val id: String = "", val url: String = "", val title: String? = null)
