package com.talnotec.app.main.music.singlealbum

import android.support.v4.media.MediaBrowserCompat

/** Plays the picked track in the app. */
interface PlayInAppCallback {
    fun playInApp(mediaItem: MediaBrowserCompat.MediaItem?, position: Int)
}
