/*
 * Shows one album from the music provider and plays its tracks in the app through the host
 * activity's media connection. onViewCreated sets up the list, subscribes a controller callback
 * and requests the album. showAlbum turns the tracks into media items, which the adapter reads. A
 * tap on a track either plays it at once or opens the services picker, which has this fragment as
 * its play-in-app listener. showPlayback draws the bottom player from the connection's state and
 * metadata on every controller change and on connect. The host activity supplies both the
 * connection and the playback actions, and if it implements neither, those calls do nothing.
 */
package com.talnotec.app.main.music.singlealbum

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.databinding.AlbumTrackItemBinding
import com.talnotec.app.databinding.FragmentSelectedAlbumBinding
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.music.GigMusicProvider
import com.talnotec.app.music.MediaConnectionProvider
import com.talnotec.app.music.MediaPlaybackProvider
import com.talnotec.app.music.MusicProvider
import com.talnotec.app.music.MusicService
import com.talnotec.app.music.model.Album

/**
 * One album ("album_id" argument): cover, title, release date and tracks. A track with streaming
 * links opens the services picker; a track with only the in-app link plays in the app. The track
 * in play shows at the bottom with a play/pause control and a seek bar.
 */
class MusicAlbumFragment : Fragment(), PlayInAppCallback {

    private lateinit var binding: FragmentSelectedAlbumBinding
    private val musicProvider: MusicProvider = GigMusicProvider()
    private var tracks: List<MediaBrowserCompat.MediaItem> = emptyList()
    private val albumId: String
        get() = (arguments?.getSerializable("album_id") ?: 0).toString()
    /**
     * These are looked up on each use, so they follow the current activity and are null while the
     * fragment is detached.
     */
    private val mediaConnection get() = (activity as? MediaConnectionProvider)?.getMediaConnection()
    private val playback get() = activity as? MediaPlaybackProvider
    /**
     * Any change in playback state or track metadata redraws the whole player bar.
     */
    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) = showPlayback()
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) = showPlayback()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSelectedAlbumBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tracksRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.tracksRecyclerView.adapter = TracksAdapter()
        binding.albumProgressBar.visibility = View.VISIBLE
        // Registered again by the connection on each connect.
        mediaConnection?.subscribe(controllerCallback)
        binding.playPauseButton.setOnClickListener {
            // The toggle reads the connection's current state, not the button's label. Any state
            // other than playing, including no state at all, asks to play.
            if (mediaConnection?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING) playback?.pause() else playback?.play()
        }
        binding.trackSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The seek happens only when the drag ends, and the bar's progress is sent as
                // milliseconds. This matches showPlayback, which sets the bar's max from the
                // duration and its progress from the position.
                playback?.seekTo(seekBar.progress.toLong())
            }
        })
        // On failure only the spinner hides, and a BaseActivity host shows the message. The track
        // list stays empty.
        musicProvider.getAlbum(albumId, { showAlbum(it) }, { t ->
            binding.albumProgressBar.visibility = View.GONE
            (activity as? BaseActivity)?.showErrorDialog(t.message ?: getString(R.string.something_went_wrong))
        })
    }

    override fun onDestroy() {
        musicProvider.unSubscribe()
        super.onDestroy()
    }

    private fun showAlbum(album: Album) {
        binding.albumProgressBar.visibility = View.GONE
        binding.albumTitleTextView.text = album.title
        binding.albumReleaseDateTextView.text = album.releaseDate
        // An empty cover url leaves the image as it was, and a ratio of zero or less keeps the
        // view's own aspect ratio.
        if (album.cover.url.isNotEmpty()) binding.albumCoverImageView.setImageURI(album.cover.url)
        if (album.cover.ratio > 0) binding.albumCoverImageView.aspectRatio = album.cover.ratio
        // The track list is replaced all at once, so the whole adapter is redrawn.
        tracks = album.tracks.map { MusicService.mediaItemOf(it) }
        binding.tracksRecyclerView.adapter?.notifyDataSetChanged()
    }

    /** The music service is connected: it loads this album so its tracks can play by id. */
    fun onConnected() {
        (activity as? MediaConnectionProvider)?.getMediaConnection()
            ?.subscribeToAlbum(albumId, object : MediaBrowserCompat.SubscriptionCallback() {})
        // Redraws the player from the connection's state as it stands at connect time.
        showPlayback()
    }

    /** Shows the playing or paused track: its title, pause or play, and its position out of its duration. */
    private fun showPlayback() {
        val state = mediaConnection?.playbackState
        val metaData = mediaConnection?.metaData
        val playing = state?.state == PlaybackStateCompat.STATE_PLAYING
        // The player bar shows only while a track is playing or paused. Any other state, or no
        // state, hides it.
        binding.playerLayout.visibility = if (playing || state?.state == PlaybackStateCompat.STATE_PAUSED) View.VISIBLE else View.GONE
        binding.playPauseButton.setText(if (playing) R.string.pause else R.string.play)
        binding.playingTitleTextView.text = metaData?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
        // The duration is a Long in milliseconds, cut down to an Int. With no metadata, the bar's
        // max becomes 0.
        binding.trackSeekBar.max = metaData?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)?.toInt() ?: 0
        binding.trackSeekBar.progress = state?.position?.toInt() ?: 0
    }

    fun onDisconnected() {
    }

    private fun onTrackClicked(item: MediaBrowserCompat.MediaItem, position: Int) {
        val extras = item.description.extras
        // Every extras key other than the in-app service and "position" counts as an external
        // link. For example, keys {in-app service, position} leave none, so the track plays at
        // once, while one more key opens the picker.
        val externalLinks = extras?.keySet()?.filter { it != MusicService.IN_APP_SERVICE && it != "position" }.orEmpty()
        if (externalLinks.isEmpty()) {
            playInApp(item, position)
            return
        }
        val picker = ServicesPickerDialog(requireContext())
        picker.mediaItem = item
        picker.position = position
        picker.setServicesUri(item)
        picker.show()
        // This fragment is passed as the picker's play-in-app listener.
        picker.setPlayInAppButtonListener(this)
    }

    override fun playInApp(mediaItem: MediaBrowserCompat.MediaItem?, position: Int) {
        // A null item, which the callback type allows, is ignored.
        mediaItem ?: return
        (activity as? MediaPlaybackProvider)?.playForItem(mediaItem)
    }

    private inner class TracksAdapter : RecyclerView.Adapter<TracksAdapter.Holder>() {
        override fun getItemCount() = tracks.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(AlbumTrackItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = tracks[position]
            // When the item has extras, the number shown comes from its "position" extra.
            // Otherwise it is the row index plus one, so row 0 shows 1.
            holder.binding.trackPositionTextView.text = (item.description.extras?.getInt("position") ?: position + 1).toString()
            holder.binding.trackTitleTextView.text = item.description.title
            // The click keeps the item and row index from this bind.
            holder.itemView.setOnClickListener { onTrackClicked(item, position) }
        }

        inner class Holder(val binding: AlbumTrackItemBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
