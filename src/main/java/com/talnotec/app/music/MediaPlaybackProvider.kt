package com.talnotec.app.music

import android.support.v4.media.MediaBrowserCompat

/** Playback controls of the music service, offered by the host activity. */
interface MediaPlaybackProvider {
    fun play()
    fun pause()
    fun seekTo(position: Long)
    fun playForItem(item: MediaBrowserCompat.MediaItem)
}
