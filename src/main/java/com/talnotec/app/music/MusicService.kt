/*
 * Album ids serve as browsable parents: loading one fetches it through the provider and caches its
 * tracks by id, which the session callback looks up to play a media id. A play request for an
 * uncached id is parked and started when a load brings that track in. Each step of playback pushes
 * a new state to the media session.
 */
package com.talnotec.app.music

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.os.bundleOf
import androidx.media.MediaBrowserServiceCompat
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.music.model.Track

/**
 * Plays album tracks in the app. A browser subscribing to an album id gets its tracks (each with
 * its streaming links as extras) and makes them playable by media id; a track plays from its
 * in-app ("Talnotec") link with Android's media player, and each play is registered on the server.
 */
class MusicService : MediaBrowserServiceCompat() {

    private lateinit var session: MediaSessionCompat
    private val provider: MusicProvider = GigMusicProvider()
    /**
     * Filled only in onLoadChildren and never cleared; a reloaded album replaces its tracks by id.
     */
    private val tracks = mutableMapOf<String, Track>()
    private var player: MediaPlayer? = null
    /** A track asked for before its album was loaded; it plays once the album arrives. */
    private var pendingMediaId: String? = null

    override fun onCreate() {
        super.onCreate()
        session = MediaSessionCompat(this, TAG)
        session.setCallback(SessionCallback())
        setState(PlaybackStateCompat.STATE_NONE)
        sessionToken = session.sessionToken
    }

    override fun onDestroy() {
        releasePlayer()
        provider.unSubscribe()
        session.release()
        super.onDestroy()
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot(ROOT_ID, null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        if (parentId == ROOT_ID) {
            // The root lists nothing; clients subscribe to an album id directly.
            result.sendResult(mutableListOf())
            return
        }
        // Detaching lets the result be sent later from the provider's callback, after this method
        // returns.
        result.detach()
        provider.getAlbum(parentId, { album ->
            album.tracks.forEach { tracks[it.id] = it }
            // A parked id starts as soon as it appears among the cached tracks; otherwise it stays
            // parked.
            pendingMediaId?.let { id -> tracks[id]?.let { pendingMediaId = null; playTrack(it) } }
            result.sendResult(album.tracks.map { mediaItemOf(it) }.toMutableList())
        }, { t ->
            TalnoTecLogger.d(TAG, t.message)
            // A null result reports the failed load to the subscriber.
            result.sendResult(null)
        })
    }

    private fun setState(state: Int) {
        // Idle and stopped states report position 0 even with a player present; other states
        // report its current position in milliseconds, at speed 1.
        val position = player?.takeIf { state != PlaybackStateCompat.STATE_NONE && state != PlaybackStateCompat.STATE_STOPPED }
            ?.currentPosition?.toLong() ?: 0L
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_SEEK_TO or
                        PlaybackStateCompat.ACTION_STOP
                )
                .setState(state, position, 1f)
                .build()
        )
    }

    private fun releasePlayer() {
        player?.release()
        player = null
    }

    private fun playTrack(track: Track) {
        // Only the in-app link plays here; other services' links reach clients as item extras.
        val uri = track.services.firstOrNull { it.name == IN_APP_SERVICE }?.uri
        if (uri.isNullOrEmpty()) {
            setState(PlaybackStateCompat.STATE_ERROR)
            return
        }
        // The previous player is released first, so no two players run at once.
        releasePlayer()
        session.setMetadata(track.media)
        session.isActive = true
        setState(PlaybackStateCompat.STATE_BUFFERING)
        // Starting itself keeps the service alive after browsers unbind; stopSelf in stopPlayback
        // ends that.
        startService(Intent(applicationContext, MusicService::class.java))
        try {
            player = MediaPlayer().apply {
                setDataSource(uri)
                setOnPreparedListener {
                    // The track's duration is known once prepared; the album gives none.
                    session.setMetadata(MediaMetadataCompat.Builder(track.media)
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, it.duration.toLong()).build())
                    // Playback begins only after asynchronous preparation, so STATE_BUFFERING
                    // covers the wait.
                    it.start()
                    setState(PlaybackStateCompat.STATE_PLAYING)
                }
                // The session's position follows a seek once it is done.
                setOnSeekCompleteListener { setState(if (it.isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED) }
                setOnCompletionListener { setState(PlaybackStateCompat.STATE_STOPPED) }
                setOnErrorListener { _, _, _ ->
                    setState(PlaybackStateCompat.STATE_ERROR)
                    // Returning true marks the error handled, so the completion listener does not
                    // also fire.
                    true
                }
                // An exception from setDataSource or prepareAsync lands in the catch, which
                // discards the half-built player.
                prepareAsync()
            }
        } catch (e: Exception) {
            TalnoTecLogger.d(TAG, e.message)
            releasePlayer()
            setState(PlaybackStateCompat.STATE_ERROR)
            return
        }
        // The play is registered once the player is set up, before it actually starts; results and
        // failures are only logged.
        provider.registerPlay(track.id, { msg -> TalnoTecLogger.d(TAG, msg) }, { t -> TalnoTecLogger.d(TAG, t.message) })
    }

    private fun stopPlayback() {
        releasePlayer()
        setState(PlaybackStateCompat.STATE_STOPPED)
        session.isActive = false
        stopSelf()
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // An unknown id replaces any earlier parked id; a null id clears it.
            val track = tracks[mediaId]
            if (track != null) playTrack(track) else pendingMediaId = mediaId
        }

        override fun onPlay() {
            // Resumes only the current player; after a stop there is none, so nothing happens.
            player?.let {
                it.start()
                setState(PlaybackStateCompat.STATE_PLAYING)
            }
        }

        override fun onPause() {
            // Ignored unless actually playing, so a pause while buffering has no effect.
            player?.takeIf { it.isPlaying }?.let {
                it.pause()
                setState(PlaybackStateCompat.STATE_PAUSED)
            }
        }

        override fun onSeekTo(pos: Long) {
            player?.seekTo(pos.toInt())
        }

        override fun onStop() = stopPlayback()

        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            if (command == COMMAND_FORCE_STOP) stopPlayback()
        }
    }

    companion object {
        private const val TAG = "MusicService"
        private const val ROOT_ID = "music_root"
        const val COMMAND_FORCE_STOP = "command-force-stop"
        /** Name of the streaming service whose link plays in the app. */
        const val IN_APP_SERVICE = "Talnotec"

        /** The track as a playable media item; its extras map each streaming service name to its link. */
        fun mediaItemOf(track: Track): MediaBrowserCompat.MediaItem {
            // Each service becomes an extra keyed by its name, holding its link; services sharing
            // a name keep the last link.
            val extras = bundleOf(*track.services.map { it.name to it.uri }.toTypedArray())
            extras.putInt("position", track.position)
            // The media id is the track id that onPlayFromMediaId looks up, and the subtitle is
            // the album title from the track's metadata.
            val description = MediaDescriptionCompat.Builder()
                .setMediaId(track.id)
                .setTitle(track.title)
                .setSubtitle(track.media.getString(MediaMetadataCompat.METADATA_KEY_ALBUM))
                .setExtras(extras)
                .build()
            // Marked playable only, so clients play these items rather than browse into them.
            return MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
        }
    }
}
