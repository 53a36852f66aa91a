/*
 * Lists videos vertically inside the base activity and starts playback of a tapped video. It is
 * the presenter of its own VideosProviderImpl: onCreate asks for the first page and, if an asset
 * id came in, that one video, and the provider answers through the presenter callbacks. Pull to
 * refresh repeats the first-page request, and the provider's subscriptions are dropped in
 * onDestroy.
 */
package com.talnotec.app.main.videos

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.Video
import com.talnotec.app.databinding.MediaListContentBinding
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.widget.MediaListAdapter

/** The videos list (videos/getVideos); a video plays through its source, an assetId opens one video. */
class VideosActivity : BaseActivity(), VideosPresenter {

    override fun getNavigationDrawerItemId(): Int = 4
    override fun getToolbarTitle(): String = getString(R.string.item_videos)
    override fun getChildFragmentTag(): String = VIDEOS_FRAGMENT_TAG

    private lateinit var contentBinding: MediaListContentBinding
    private lateinit var videosProvider: VideosProvider
    /**
     * Each row shows the title and thumbnail with no middle text; a tap plays that video.
     */
    private val adapter = MediaListAdapter<Video>({ Triple(it.title, null, it.thumbnailUrl) }) {
        NavigationRouter.openVideoPlaybackActivity(this, it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        contentBinding = MediaListContentBinding.inflate(layoutInflater, findViewById(R.id.fragment_container_2), true)
        contentBinding.mediaRecyclerView.layoutManager = LinearLayoutManager(this)
        contentBinding.mediaRecyclerView.adapter = adapter
        // The lambda reads videosProvider only when a refresh happens, by which time it has been
        // assigned.
        contentBinding.mediaSwipeRefreshLayout.setOnRefreshListener { videosProvider.getVideos("", DIR) }
        videosProvider = VideosProviderImpl(this)
        contentBinding.mediaProgressBar.visibility = View.VISIBLE
        videosProvider.getVideos("", DIR)
        intent.getStringExtra("assetId")?.let { videosProvider.getVideo(it) }
    }

    override fun onDestroy() {
        // The provider is never created when onCreate returned early for a finishing activity.
        if (::videosProvider.isInitialized) videosProvider.unSubscribe()
        super.onDestroy()
    }

    override fun onVideosReceived(lastId: String, dir: String, videos: List<Video>) {
        contentBinding.mediaProgressBar.visibility = View.GONE
        contentBinding.mediaSwipeRefreshLayout.isRefreshing = false
        // Each response replaces the whole list, since only first pages are requested here.
        adapter.items = videos
        contentBinding.mediaEmptyTextView.setText(R.string.videos_empty)
        contentBinding.mediaEmptyTextView.visibility = if (videos.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onVideoReceived(video: Video?) {
        // Removing the extra keeps a recreated activity from opening the same video again.
        intent.removeExtra("assetId")
        video?.let { NavigationRouter.openVideoPlaybackActivity(this, it) }
    }

    override fun onVideoDeleted(videoId: String, position: Int) {
        // Removes by id, so the position is not used.
        adapter.items = adapter.items.filter { it.id != videoId }
    }

    override fun onVideoModified(videoId: String, publicVideo: String, position: Int) {
    }

    override fun onVideosError(message: String?) {
        contentBinding.mediaProgressBar.visibility = View.GONE
        contentBinding.mediaSwipeRefreshLayout.isRefreshing = false
        showErrorDialog(message ?: getString(R.string.something_went_wrong))
    }

    companion object {
        private const val DIR = "down"
    }
}
