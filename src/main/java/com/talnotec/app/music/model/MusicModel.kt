package com.talnotec.app.music.model

import android.support.v4.media.MediaMetadataCompat

/** An album with its tracks; media is its metadata for the media session. */
class Album(
    val id: Int,
    val title: String,
    val releaseDate: String,
    val cover: AlbumCover,
    val tracks: List<Track>,
    val media: MediaMetadataCompat
)

class AlbumCover(val id: String, val url: String, val ratio: Float)

/** A track; media carries its id, album, title and position for the media session. */
class Track(
    val id: String,
    val albumId: String,
    val title: String,
    val position: Int,
    val rate: Int,
    val services: List<StreamingService>,
    val media: MediaMetadataCompat
)

/** A link to the track on a streaming service; name is the service ("Spotify", "Talnotec"...). */
class StreamingService(val name: String, val uri: String)
