/*
 * Loads albums and play registrations from the API service and turns album responses into Album
 * and Track models, each carrying MediaMetadataCompat for playback. Every Rx request runs on the
 * io scheduler, maps its response there and delivers its callback on the Android main thread. Each
 * request's subscription is added to one shared CompositeSubscription, which unSubscribe clears
 * and ends. Cover bitmaps come instead through a Fresco data source that BitmapSubscriber
 * consumes.
 */
package com.talnotec.app.music

import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.media.MediaMetadataCompat
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.music.AlbumContentResponse
import com.talnotec.app.data.models.response.music.AlbumTrackResponse
import com.talnotec.app.data.models.response.music.services.AllServices
import com.talnotec.app.music.model.Album
import com.talnotec.app.music.model.AlbumCover
import com.talnotec.app.music.model.StreamingService
import com.talnotec.app.music.model.Track
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class GigMusicProvider : MusicProvider {

    private val apiService = TalnoTecApp.apiServiceInstance

    /**
     * Shared by getAlbum, getAlbums and registerPlay. Once unSubscribe has unsubscribed it, RxJava
     * 1 unsubscribes any subscription added later right away, so requests made after that deliver
     * nothing.
     */
    private val compositeSubscription = CompositeSubscription()

    override fun getAlbum(albumId: String, onResult: (Album) -> Unit, onError: (t:Throwable) -> Unit) {
        val subscription = apiService.requestAlbum(albumId)
                .subscribeOn(Schedulers.io())
                .map { response ->  mapAlbumResponse(response.data) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onResult(it) },
                        { t -> onError(t)}
                )

        compositeSubscription.add(subscription)
    }

    private fun mapAlbumResponse(albumData: AlbumContentResponse): Album {
        val cover = AlbumCover(albumData.cover.id, albumData.cover.url, albumData.cover.ratio)
        // One builder is reused for every track. Each track writes the same keys again before
        // build(), so a later track overwrites an earlier track's values rather than mixing with
        // them.
        val albumMetaDataBuilder = MediaMetadataCompat.Builder()
        val tracks = albumData.tracks.map { track ->
            Track(
                    id                  = track.id,
                    albumId             = track.albumId,
                    title               = track.title,
                    position            = track.position,
                    rate                = track.rate,
                    services            = getStreamingServices(track.services),
                    media               = createTrackMetaData(albumData, track, albumMetaDataBuilder).build())
        }
        // The album's own metadata uses a fresh builder, so it holds only album keys and never a
        // track's id or title.
        return Album(
                id          = albumData.id,
                title       = albumData.title,
                releaseDate = albumData.releaseDate,
                cover       = cover,
                tracks      = tracks,
                media       = createAlbumMetaData(albumData, MediaMetadataCompat.Builder()).build()
        )
    }

    private fun createTrackMetaData(albumData: AlbumContentResponse, track: AlbumTrackResponse, albumMetaDataBuilder: MediaMetadataCompat.Builder): MediaMetadataCompat.Builder {
        // The album keys go in first, and the track keys after them replace any that match. For
        // album id 7 and track id "t3", METADATA_KEY_MEDIA_ID ends as "t3".
        return createAlbumMetaData(albumData, albumMetaDataBuilder)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, track.id)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, track.position.toLong())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, track.title)
                .putString("album_id", track.albumId)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1L)
                .putString("track_item_rate", track.rate.toString())

    }

    /**
     * Writes into the builder it is given and returns that same builder, so callers can chain more
     * puts onto the result.
     */
    private fun createAlbumMetaData(albumData: AlbumContentResponse, albumMetaDataBuilder: MediaMetadataCompat.Builder): MediaMetadataCompat.Builder {
        return albumMetaDataBuilder
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, albumData.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumData.cover.url)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, albumData.id.toString())
                .putString(MediaMetadataCompat.METADATA_KEY_DATE, albumData.releaseDate)
                .putString("album_cover_aspect_ratio", albumData.cover.ratio.toString())
    }

    /**
     * A null services object yields an empty list. Otherwise the order is apple, talnotec, google,
     * spotify, skipping null entries.
     */
    private fun getStreamingServices(services: AllServices?): List<StreamingService> {
        return if(services != null) {
            val mutableList = mutableListOf<StreamingService>()
            // Only each service's name and uri are carried into StreamingService.
            services.apple?.let { mutableList.add(StreamingService(it.name, it.uri)) }
            services.talnotec?.let { mutableList.add(StreamingService(it.name, it.uri)) }
            services.google?.let { mutableList.add(StreamingService(it.name, it.uri)) }
            services.spotify?.let { mutableList.add(StreamingService(it.name, it.uri)) }
            mutableList
        } else emptyList()
    }

    override fun getAlbums(onResult: (List<Album>) -> Unit, onError: (t: Throwable) -> Unit) {
        val subscription = apiService.requestAlbums()
                .subscribeOn(Schedulers.io())
                .map { response -> response.data.map { albumResponse -> mapAlbumResponse(albumResponse) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onResult(it) },
                        { t -> onError(t) }
                )
        compositeSubscription.add(subscription)
    }

    override fun registerPlay(trackId: String, onResult: (msg: String) -> Unit, onError: (t: Throwable) -> Unit) {
        val subscription = apiService.requestPlay(trackId)
                .subscribeOn(Schedulers.io())
                .map { response -> response.msg }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { msg -> onResult(msg) },
                        { t -> onError(t) }
                )
        compositeSubscription.add(subscription)
    }

    override fun fetchBitmap(uri: Uri, onResult: (Bitmap) -> Unit, onError: (msg: String) -> Unit) {
        // Asks Fresco to decode the image resized to fit a 400-pixel square.
        val resizeOptions = ResizeOptions.forSquareSize(400)
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(resizeOptions)
                .build()

        // This provider is passed as the caller context of the fetch.
        val dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this)
        dataSource.subscribe(
                BitmapSubscriber(dataSource, onResult, onError),
                CallerThreadExecutor.getInstance())
    }

    override fun unSubscribe() {
        // Drops the subscriptions it holds, then marks the composite unsubscribed.
        compositeSubscription.clear()
        compositeSubscription.unsubscribe()
    }

    private class BitmapSubscriber(
            private val dataSource: DataSource<CloseableReference<CloseableImage>>?,
            val onResult: (bitmap: Bitmap) -> Unit,
            val onError: (msg: String) -> Unit): BaseBitmapDataSubscriber() {
        /**
         * Closes the failed data source passed in and reports a fixed message instead of the
         * cause.
         */
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            dataSource.close()
            onError("Error getting bitmap")
        }

        override fun onNewResultImpl(bitmap: Bitmap?) {
            // Acts only once the data source is finished and has a bitmap, so intermediate results
            // pass without a callback. Fresco holds the bitmap only for the length of this call,
            // so onResult gets the result of Bitmap.createBitmap before the source is closed.
            if(dataSource != null && dataSource.isFinished && bitmap != null) {
                onResult(Bitmap.createBitmap(bitmap))
                dataSource.close()
            }
        }

    }

}
