package com.talnotec.app.main.mainActivity

import android.support.v4.media.MediaBrowserCompat

/** Playback commands a screen sends to the music service. */
interface MusicControl {
    fun play()
    fun pause()
    fun seekTo(position: Long)
    fun playForItem(item: MediaBrowserCompat.MediaItem)
}
