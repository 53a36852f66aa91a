/*
 * Gson models of the music replies: the one-album and album-list replies share
 * AlbumContentResponse, which nests a cover and tracks whose services hold the streaming links.
 * Each field has a default, so a key the reply omits keeps it.
 */
package com.talnotec.app.data.models.response.music

import com.talnotec.app.data.models.response.music.services.AllServices

/** music/getAlbum */
class AlbumResponse(val data: AlbumContentResponse = AlbumContentResponse())

/** music/getAlbums */
class AlbumsResponse(val data: List<AlbumContentResponse> = emptyList())

/** music/regPlay */
class RegisterPlayResponse(val msg: String = "")

class AlbumContentResponse(
    val id: Int = 0,
    val title: String = "",
    val releaseDate: String = "",
    val cover: AlbumCoverResponse = AlbumCoverResponse(),
    val tracks: List<AlbumTrackResponse> = emptyList()
)

/**
 * ratio falls back to 1 when the reply omits it.
 */
class AlbumCoverResponse(val id: String = "", val url: String = "", val ratio: Float = 1f)

/** One track; services holds its streaming links (the "talnotec" one plays in the app). */
class AlbumTrackResponse(
    val id: String = "",
    val albumId: String = "",
    val title: String = "",
    val position: Int = 0,
    val rate: Int = 0,
    val services: AllServices? = null
)
