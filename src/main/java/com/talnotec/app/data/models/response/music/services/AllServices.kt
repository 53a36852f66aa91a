package com.talnotec.app.data.models.response.music.services

/** A track's streaming links, one per service; null when the track is not on that service. */
class AllServices(
    val apple: ServiceLink? = null,
    val talnotec: ServiceLink? = null,
    val google: ServiceLink? = null,
    val spotify: ServiceLink? = null
)

class ServiceLink(val name: String = "", val uri: String = "")
