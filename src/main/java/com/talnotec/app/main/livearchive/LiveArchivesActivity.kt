/*
 * Lists the archived live videos in a pull-to-refresh list and plays a tapped one through
 * NavigationRouter.openVodPlayerActivity. onCreate inflates the list into fragment_container_2,
 * starts the first load, and, when an "assetId" extra is present, fetches that video and plays it.
 * Every request goes into one CompositeSubscription that onDestroy clears, and any failure resets
 * the progress views and shows an error dialog.
 */
package com.talnotec.app.main.livearchive

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.live.LiveVideo
import com.talnotec.app.databinding.MediaListContentBinding
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.widget.MediaListAdapter
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/** The archived live videos (live/getVideos); a tap, or an assetId, plays one in VodPlayerActivity. */
class LiveArchivesActivity : BaseActivity() {

    override fun getNavigationDrawerItemId(): Int = 2
    override fun getToolbarTitle(): String = getString(R.string.item_live_archives)
    override fun getChildFragmentTag(): String = "liveArchivesFragment"

    /**
     * Set in onCreate, and only if the activity is not finishing.
     */
    private lateinit var contentBinding: MediaListContentBinding
    private val subscriptions = CompositeSubscription()
    /**
     * Each video row shows its title and thumbnail with no second line; a tap plays it.
     */
    private val adapter = MediaListAdapter<LiveVideo>({ Triple(it.title, null, it.thumbnailUrl) }) { play(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        // Inflated into the base layout's fragment_container_2 and attached right away.
        contentBinding = MediaListContentBinding.inflate(layoutInflater, findViewById(R.id.fragment_container_2), true)
        contentBinding.mediaRecyclerView.layoutManager = LinearLayoutManager(this)
        contentBinding.mediaRecyclerView.adapter = adapter
        // A swipe starts a new full load that replaces the list.
        contentBinding.mediaSwipeRefreshLayout.setOnRefreshListener { loadVideos() }
        contentBinding.mediaProgressBar.visibility = View.VISIBLE
        loadVideos()
        intent.getStringExtra("assetId")?.let { assetId ->
            intent.removeExtra("assetId")
            subscriptions.add(TalnoTecApp.apiServiceInstance.getLiveVideo(assetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> response.data?.let { play(it) } }, { showError(it) }))
        }
    }

    override fun onDestroy() {
        // Cleared before super so no response arrives at a destroyed screen.
        subscriptions.clear()
        super.onDestroy()
    }

    private fun loadVideos() {
        // Each load asks with the same fixed arguments, so every refresh fetches the same first
        // page again.
        subscriptions.add(TalnoTecApp.apiServiceInstance.getVideos("", "down")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                contentBinding.mediaProgressBar.visibility = View.GONE
                contentBinding.mediaSwipeRefreshLayout.isRefreshing = false
                // Replaces the whole list rather than appending to it.
                adapter.items = response.data
                contentBinding.mediaEmptyTextView.setText(R.string.live_archives_empty)
                // The empty text shows only when the response has no videos.
                contentBinding.mediaEmptyTextView.visibility = if (response.data.isEmpty()) View.VISIBLE else View.GONE
            }, { showError(it) }))
    }

    private fun play(video: LiveVideo) {
        // A video with a null or empty url does nothing when tapped.
        video.url?.takeIf { it.isNotEmpty() }?.let { NavigationRouter.openVodPlayerActivity(this, it) }
    }

    private fun showError(error: Throwable) {
        contentBinding.mediaProgressBar.visibility = View.GONE
        contentBinding.mediaSwipeRefreshLayout.isRefreshing = false
        // Falls back to a generic message when the error has none.
        showErrorDialog(error.message ?: getString(R.string.something_went_wrong))
    }
}
