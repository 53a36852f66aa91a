package com.talnotec.app.music

/** An activity holding the connection to the music service. */
interface MediaConnectionProvider {
    fun getMediaConnection(): MediaBrowserConnection?
}
