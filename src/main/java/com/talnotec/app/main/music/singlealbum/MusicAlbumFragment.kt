package com.talnotec.app.main.music.singlealbum

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
 * links opens the services picker; a track with only the in-app link plays in the app.
 */
class MusicAlbumFragment : Fragment(), PlayInAppCallback {

    private lateinit var binding: FragmentSelectedAlbumBinding
    private val musicProvider: MusicProvider = GigMusicProvider()
    private var tracks: List<MediaBrowserCompat.MediaItem> = emptyList()
    private val albumId: String
        get() = (arguments?.getSerializable("album_id") ?: 0).toString()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSelectedAlbumBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tracksRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.tracksRecyclerView.adapter = TracksAdapter()
        binding.albumProgressBar.visibility = View.VISIBLE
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
        if (album.cover.url.isNotEmpty()) binding.albumCoverImageView.setImageURI(album.cover.url)
        if (album.cover.ratio > 0) binding.albumCoverImageView.aspectRatio = album.cover.ratio
        tracks = album.tracks.map { MusicService.mediaItemOf(it) }
        binding.tracksRecyclerView.adapter?.notifyDataSetChanged()
    }

    /** The music service is connected: it loads this album so its tracks can play by id. */
    fun onConnected() {
        (activity as? MediaConnectionProvider)?.getMediaConnection()
            ?.subscribeToAlbum(albumId, object : MediaBrowserCompat.SubscriptionCallback() {})
    }

    fun onDisconnected() {
    }

    private fun onTrackClicked(item: MediaBrowserCompat.MediaItem, position: Int) {
        val extras = item.description.extras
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
        picker.setPlayInAppButtonListener(this)
    }

    override fun playInApp(mediaItem: MediaBrowserCompat.MediaItem?, position: Int) {
        mediaItem ?: return
        (activity as? MediaPlaybackProvider)?.playForItem(mediaItem)
    }

    private inner class TracksAdapter : RecyclerView.Adapter<TracksAdapter.Holder>() {
        override fun getItemCount() = tracks.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(AlbumTrackItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = tracks[position]
            holder.binding.trackPositionTextView.text = (item.description.extras?.getInt("position") ?: position + 1).toString()
            holder.binding.trackTitleTextView.text = item.description.title
            holder.itemView.setOnClickListener { onTrackClicked(item, position) }
        }

        inner class Holder(val binding: AlbumTrackItemBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
