package com.talnotec.app.music

import android.graphics.Bitmap
import android.net.Uri
import com.talnotec.app.music.model.Album

/** Albums, play registration and cover art for the music screens and the music service. */
interface MusicProvider {
    fun getAlbum(albumId: String, onResult: (Album) -> Unit, onError: (t: Throwable) -> Unit)
    fun getAlbums(onResult: (List<Album>) -> Unit, onError: (t: Throwable) -> Unit)
    fun registerPlay(trackId: String, onResult: (msg: String) -> Unit, onError: (t: Throwable) -> Unit)
    fun fetchBitmap(uri: Uri, onResult: (Bitmap) -> Unit, onError: (msg: String) -> Unit)
    fun unSubscribe()
}
