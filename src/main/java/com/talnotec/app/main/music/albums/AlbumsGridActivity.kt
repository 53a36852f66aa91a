/*
 * Lists the music albums in a two-column grid with pull to refresh, a progress bar and an empty
 * message. onCreate places the list under the base screen's second fragment container and starts
 * the first load. Each load's success or failure callback hides both spinners, and a success
 * replaces the adapter's items. A tap on an album, or an "assetId" extra that holds a number,
 * routes to that album's screen. onDestroy unsubscribes the provider.
 */
package com.talnotec.app.main.music.albums

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.talnotec.app.R
import com.talnotec.app.databinding.MediaListContentBinding
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.widget.MediaListAdapter
import com.talnotec.app.music.GigMusicProvider
import com.talnotec.app.music.MusicProvider
import com.talnotec.app.music.model.Album

/** The albums (music/getAlbums) in a grid; a tap, or an assetId, opens the album. */
class AlbumsGridActivity : BaseActivity() {

    override fun getNavigationDrawerItemId(): Int = 7
    override fun getToolbarTitle(): String = getString(R.string.item_music)
    override fun getChildFragmentTag(): String = ALBUMS_GRID_FRAGMENT_TAG

    private lateinit var contentBinding: MediaListContentBinding
    private val musicProvider: MusicProvider = GigMusicProvider()
    /**
     * Each album is bound as its title, release date and cover url, and a tap routes by the
     * album's id.
     */
    private val adapter = MediaListAdapter<Album>({ Triple(it.title, it.releaseDate, it.cover.url) }) {
        NavigationRouter.goToMusicAlbumActivity(it.id, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the screen is already finishing after the base setup, nothing is inflated or loaded.
        if (isFinishing) return
        contentBinding = MediaListContentBinding.inflate(layoutInflater, findViewById(R.id.fragment_container_2), true)
        contentBinding.mediaRecyclerView.layoutManager = GridLayoutManager(this, 2)
        contentBinding.mediaRecyclerView.adapter = adapter
        contentBinding.mediaSwipeRefreshLayout.setOnRefreshListener { loadAlbums() }
        contentBinding.mediaProgressBar.visibility = View.VISIBLE
        loadAlbums()
        // The extra is removed once it is read, so the same intent cannot open the album a second
        // time. A value that is not a number, such as "abc", becomes null in toIntOrNull and is
        // ignored.
        intent.getStringExtra("assetId")?.toIntOrNull()?.let {
            intent.removeExtra("assetId")
            NavigationRouter.goToMusicAlbumActivity(it, this)
        }
    }

    override fun onDestroy() {
        musicProvider.unSubscribe()
        super.onDestroy()
    }

    private fun loadAlbums() {
        musicProvider.getAlbums({ albums ->
            contentBinding.mediaProgressBar.visibility = View.GONE
            contentBinding.mediaSwipeRefreshLayout.isRefreshing = false
            adapter.items = albums
            contentBinding.mediaEmptyTextView.setText(R.string.music_no_albums)
            // The empty text shows only when a load returns no albums. A failed load leaves the
            // previous items and empty state as they were.
            contentBinding.mediaEmptyTextView.visibility = if (albums.isEmpty()) View.VISIBLE else View.GONE
        }, { t ->
            contentBinding.mediaProgressBar.visibility = View.GONE
            contentBinding.mediaSwipeRefreshLayout.isRefreshing = false
            showErrorDialog(t.message ?: getString(R.string.something_went_wrong))
        })
    }
}
