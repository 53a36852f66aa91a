/*
 * Plays album tracks through MusicService. AppTest binds that service to the app's media browser
 * and relays the session's commands back to its callback, so the album screen's controller really
 * drives playback. Tests register track URLs with ShadowMediaPlayer, wait for the media
 * connection's controls before clicking a track, and read the playback state through that
 * connection. Each assertion is a waitFor, because the results arrive on the main looper.
 */
package com.talnotec.app

import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import com.talnotec.app.main.music.albums.AlbumsGridActivity
import com.talnotec.app.main.music.singlealbum.MusicAlbumActivity
import com.talnotec.app.music.MusicService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Job 23: albums, album tracks, in-app playback through the music service, streaming links picker. */
class MusicTest : AppTest() {

    @Test
    fun albumsOpenAnAlbumWhoseTrackPlaysInTheAppAndRegistersThePlay() {
        signIn()
        // Registered with a duration of 180 000 ms, 3:00, and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("https://cdn.talnotec.example/tracks/12.mp3"), ShadowMediaPlayer.MediaInfo(180_000, 0))
        val albums = launch(AlbumsGridActivity::class.java)
        waitFor { texts(albums).containsAll(listOf("First Light", "Second Wind")) }
        clickItem(albums.findViewById(R.id.mediaRecyclerView), "First Light")

        val album = followStarted() as MusicAlbumActivity
        waitFor { texts(album).containsAll(listOf("First Light", "Opening", "Night Drive")) }
        // The track click plays through the connected controller, so the test waits for its
        // controls first.
        waitFor { album.getMediaConnection()?.controls() != null }
        clickItem(album.findViewById(R.id.tracksRecyclerView), "Night Drive")   // in-app link only

        // server.requests records the paths the app called, so this confirms the play was
        // registered.
        waitFor { "music/regPlay" in server.requests }
        waitFor { album.getMediaConnection()?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        // The albums grid is still alive under the album screen, and its floating now-playing
        // container turns visible once a track plays.
        waitFor { albums.findViewById<View>(R.id.music_playing_container).visibility == View.VISIBLE }   // floating button
    }

    @Test
    fun albumScreenPausesResumesAndSeeksTheTrackInPlay() {
        signIn()
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("https://cdn.talnotec.example/tracks/12.mp3"), ShadowMediaPlayer.MediaInfo(180_000, 0))
        // Passing album_id 1 opens the album directly, without going through the grid.
        val album = launch(MusicAlbumActivity::class.java, Intent(app, MusicAlbumActivity::class.java).putExtra("album_id", 1))
        // A lambda, so each check reads the current playback state afresh.
        val session = { album.getMediaConnection()?.playbackState }
        waitFor { album.getMediaConnection()?.controls() != null }
        clickItem(album.findViewById(R.id.tracksRecyclerView), "Night Drive")
        val control = album.findViewById<Button>(R.id.playPauseButton)
        // While playing, the button reads "Pause"; it reads "Play" when paused.
        waitFor { control.isShown && control.text == "Pause" && album.findViewById<TextView>(R.id.playingTitleTextView).text == "Night Drive" }

        control.performClick()
        waitFor { session()?.state == PlaybackStateCompat.STATE_PAUSED && control.text == "Play" }
        control.performClick()
        waitFor { session()?.state == PlaybackStateCompat.STATE_PLAYING && control.text == "Pause" }

        // The thumb is dragged from a tenth of the bar's width to half of it; half of 180 000 ms
        // is 90 000 ms, and the accepted range allows some slack around that.
        val bar = album.findViewById<SeekBar>(R.id.trackSeekBar)      // dragged from a tenth to the middle of 3:00
        listOf(MotionEvent.ACTION_DOWN to 0.1f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 0.5f).forEach { (action, at) ->
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width * at, bar.height / 2f, 0))
        }
        waitFor { session()?.position in 80_000L..100_000L }
    }

    @Test
    fun trackWithStreamingLinksOpensThePicker() {
        signIn()
        val album = launch(MusicAlbumActivity::class.java, Intent(app, MusicAlbumActivity::class.java).putExtra("album_id", 1))
        // This track has an in-app link and a Spotify link, so a click opens the picker dialog
        // rather than playing.
        clickItem(album.findViewById(R.id.tracksRecyclerView), "Opening")      // in-app and Spotify links

        val picker = ShadowDialog.getLatestDialog()
        waitFor { picker?.isShowing == true }
        val shown = listOf(R.id.talnotecButton, R.id.spotifyButton, R.id.appleButton, R.id.googleButton)
            .map { picker.findViewById<View>(it).visibility == View.VISIBLE }
        // Only the in-app and Spotify buttons are visible; the other two are hidden.
        assertEquals(listOf(true, true, false, false), shown)
        picker.findViewById<View>(R.id.spotifyButton).performClick()
        // The Spotify button starts an activity whose data is the track's Spotify URL.
        assertEquals("https://open.spotify.example/track/11", shadowOf(app).nextStartedActivity.dataString)
    }
}
