/*
 * Joins and plays the live stream and runs its comment thread. onCreate inflates the layout,
 * starts the stream request through ExoPlayerPresenterImpl and asks FCMDatabaseObserver for the
 * first page of comments. Once that page or its read error arrives, the updates listener is
 * attached, and every comment passes through the deduplicating adapter. A found stream URL
 * registers this screen as a viewer and loads a PlayerFragment; onDestroy unregisters the viewer
 * and detaches both listeners. Comments and gifts are posted through LiveCommentsProviderImpl,
 * while the gift picker and the embedded wallet are swapped in and out of their fragment
 * containers.
 */
package com.talnotec.app.main.livestream

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.live.AlreadyInitiatedStreamResponse
import com.talnotec.app.data.models.response.live.Gift
import com.talnotec.app.data.models.response.live.LiveComment
import com.talnotec.app.data.models.response.live.SetViewerSuccessResponse
import com.talnotec.app.data.models.response.live.UnsetViewerSuccessResponse
import com.talnotec.app.databinding.LiveFeedBroadcastActivityBinding
import com.talnotec.app.fcm.FCMDatabaseObserver
import com.talnotec.app.getTAG
import com.talnotec.app.main.livestream.gifts.GiftCallback
import com.talnotec.app.main.livestream.gifts.GiftsFragment
import com.talnotec.app.main.livestream.gifts.embeddedwallet.EmbeddedWalletFragment
import com.talnotec.app.main.livestream.user.ExoPlayerPresenter
import com.talnotec.app.main.livestream.user.ExoPlayerPresenterImpl
import com.talnotec.app.main.livestream.user.ExoPlayerView
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.exoplayer.interfaces.PlayerCallback
import com.talnotec.exoplayer.ui.PlayerFragment
import java.lang.ref.WeakReference

/**
 * The live stream screen: joins the initiated stream as a viewer and plays it, shows the live
 * comments of the realtime database, posts comments and gifts (or opens the embedded wallet).
 */
class LiveStreamFeedActivity : BaseActivity(), ExoPlayerView, LiveCommentPresenter, GiftCallback, PlayerCallback,
    FCMDatabaseObserver.InitialLiveCommentsListener, FCMDatabaseObserver.CommentsUpdatesListener {

    override fun getNavigationDrawerItemId(): Int = 1
    override fun getToolbarTitle(): String = getString(R.string.item_live_video)
    override fun getChildFragmentTag(): String = "liveStreamFragment"

    private lateinit var liveBinding: LiveFeedBroadcastActivityBinding
    private lateinit var exoPlayerPresenter: ExoPlayerPresenter
    private lateinit var liveCommentProvider: LiveCommentProvider
    private val commentsAdapter = LiveCommentsAdapter()
    /**
     * Set only when a stream with a URL was found and setViewer was called; onDestroy unsets the
     * viewer only when this is not null.
     */
    private var streamId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops when the base class has already finished the screen; the lateinit fields then stay
        // unset, which onDestroy checks for.
        if (isFinishing) return
        // Inflates the live layout into fragment_container_2 and attaches it there.
        liveBinding = LiveFeedBroadcastActivityBinding.inflate(
            layoutInflater, findViewById(R.id.fragment_container_2), true
        )
        exoPlayerPresenter = ExoPlayerPresenterImpl(this)
        liveCommentProvider = LiveCommentsProviderImpl(this)

        liveBinding.liveCommentsRecyclerView.layoutManager = LinearLayoutManager(this)
        liveBinding.liveCommentsRecyclerView.adapter = commentsAdapter
        liveBinding.sendCommentButton.setOnClickListener { sendComment(null) }
        liveBinding.giftsButton.setOnClickListener { toggleGiftsFragment() }

        // Asks once for a page of COMMENTS_PAGE comments. The answer comes back to
        // onLiveCommentsReceived or onLiveCommentsReadError, and both of them then attach the
        // updates listener.
        FCMDatabaseObserver.getInstance().attachSingleListenerForLiveComments(COMMENTS_PAGE, 0, this)
        startStream()
    }

    private fun startStream() {
        // Shows the connecting text until the stream answer replaces it.
        liveBinding.liveStatusTextView.text = getString(R.string.live_connecting)
        exoPlayerPresenter.startStream()
    }

    override fun playLiveBroadcast() {
        // Restarts the stream request only while no URL has been fetched; onGetInitStreamCompleted
        // sets the flag once a URL is found, so a playing stream is not requested again.
        if (!fetchedLiveStreamUrl) startStream()
    }

    override fun onDestroy() {
        // The lateinit fields exist only if onCreate got past the isFinishing check; reading them
        // otherwise throws.
        if (::liveBinding.isInitialized) {
            streamId?.let { exoPlayerPresenter.unsetViewer(it) }
            liveCommentProvider.unSubscribe()
            FCMDatabaseObserver.getInstance().removeBatchListenerForComments()
            FCMDatabaseObserver.getInstance().removeUpdatesListenerForComments()
        }
        super.onDestroy()
    }

    /**
     * The wallet is closed first, then a visible gift picker is hidden, and only then does back
     * leave the screen.
     */
    override fun onBackPressed() {
        when {
            walletFragment() != null -> hideEmbeddedWallet()
            giftsFragment()?.isHidden == false -> dismissGiftsFragment()
            else -> super.onBackPressed()
        }
    }

    //region stream

    override fun onGetInitStreamCompleted(response: AlreadyInitiatedStreamResponse) {
        val stream = response.data
        val url = stream?.url
        // A missing stream or an empty URL only shows the no-stream text; the fetched flag stays
        // false, so playLiveBroadcast may request the stream again.
        if (stream == null || url.isNullOrEmpty()) {
            liveBinding.liveStatusTextView.text = getString(R.string.live_no_stream)
            return
        }
        fetchedLiveStreamUrl = true
        streamId = stream.id
        // Registers this screen as a viewer of the stream; the viewer result callbacks below do
        // nothing.
        exoPlayerPresenter.setViewer(stream.id)
        liveBinding.liveStatusTextView.text = ""
        // Using replace keeps a single player in playerContainer even if a stream answer arrives a
        // second time.
        supportFragmentManager.beginTransaction()
            .replace(R.id.playerContainer, PlayerFragment.newInstance(url), PLAYER_FRAGMENT_TAG)
            .commit()
    }

    override fun onGetInitStreamError(e: Throwable?) {
        liveBinding.liveStatusTextView.text = getString(R.string.live_stream_error)
    }

    override fun onSetViewerSuccess(response: SetViewerSuccessResponse) {
    }

    override fun onSetViewerError(e: Throwable?) {
    }

    override fun onUnsetViewerSuccess(response: UnsetViewerSuccessResponse) {
    }

    override fun onUnsetViewerError(e: Throwable?) {
    }

    override fun onNoNetwork() {
        liveBinding.liveStatusTextView.text = getString(R.string.live_stream_error)
    }

    override fun onVideoCompleted() {
        liveBinding.liveStatusTextView.text = getString(R.string.live_stream_ended)
    }

    override fun onVideoError(exception: Exception?) {
        liveBinding.liveStatusTextView.text = getString(R.string.live_stream_error)
    }

    override fun onVideoResume() {
    }

    override fun onVideoPlay() {
        liveBinding.liveStatusTextView.text = ""
    }

    override fun onVideoIdle() {
    }

    override fun onVideoPause() {
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
    }

    //endregion

    //region comments

    override fun onLiveCommentsReceived(liveComments: List<LiveComment>) {
        // The adapter drops comments whose id it already holds, so a comment seen in the first
        // page and again as an update is shown once.
        commentsAdapter.addAll(liveComments)
        scrollToLastComment()
        // The updates listener is attached only after the first page arrives, here and on its read
        // error, so new comments keep flowing even when the page could not be read.
        FCMDatabaseObserver.getInstance().attachUpdatesListenerForLiveComments(1, this)
    }

    override fun onLiveCommentsReadError(ex: Exception) {
        FCMDatabaseObserver.getInstance().attachUpdatesListenerForLiveComments(1, this)
    }

    override fun onNewCommentAdded(liveComment: LiveComment) {
        commentsAdapter.addAll(listOf(liveComment))
        scrollToLastComment()
    }

    private fun scrollToLastComment() {
        // Skips the scroll on an empty list, where the last position would be -1.
        if (commentsAdapter.itemCount > 0) {
            liveBinding.liveCommentsRecyclerView.scrollToPosition(commentsAdapter.itemCount - 1)
        }
    }

    private fun sendComment(gift: Gift?) {
        // A blank comment is posted only with a gift: "  " alone returns here, while "  " with a
        // gift posts an empty message together with that gift's index.
        val message = liveBinding.commentEditText.text.toString().trim()
        if (message.isEmpty() && gift == null) return
        // Stays disabled until onLiveCommentPosted or onLiveCommentPostingSentError runs, so one
        // tap cannot post twice while a request is out.
        liveBinding.sendCommentButton.isEnabled = false
        liveCommentProvider.postLiveComment(message, emptyList(), gift?.index)
    }

    override fun onLiveCommentPosted(isSuccess: Boolean) {
        liveBinding.sendCommentButton.isEnabled = true
        if (isSuccess) {
            // The text is cleared only on success, so a failed comment can be sent again as it
            // stands.
            liveBinding.commentEditText.setText("")
        } else {
            showErrorDialog(R.string.something_went_wrong)
        }
    }

    override fun onLiveCommentPostingSentError(message: String?) {
        liveBinding.sendCommentButton.isEnabled = true
        showErrorDialog(message ?: getString(R.string.something_went_wrong))
    }

    //endregion

    //region gifts

    private fun giftsFragment() = supportFragmentManager.findFragmentByTag(GiftsFragment.TAG) as? GiftsFragment

    private fun walletFragment() =
        supportFragmentManager.findFragmentByTag(EmbeddedWalletFragment.getTAG()) as? EmbeddedWalletFragment

    /**
     * Handles three states: with no picker it adds one, a hidden picker is shown again, and a
     * visible one is hidden.
     */
    private fun toggleGiftsFragment() {
        val fragment = giftsFragment()
        if (fragment == null) {
            val gifts = GiftsFragment()
            // The picker holds this activity only through a weak reference; the callback is set
            // again each time the picker is shown.
            gifts.callback = WeakReference(this)
            // commitNow makes the fragment findable by tag at once, so a quick second tap hides it
            // instead of adding a second picker.
            supportFragmentManager.beginTransaction().add(R.id.giftsContainer, gifts, GiftsFragment.TAG).commitNow()
            // Hands the text typed so far to the picker.
            gifts.userMessage = liveBinding.commentEditText.text.toString()
        } else if (fragment.isHidden) {
            fragment.callback = WeakReference(this)
            supportFragmentManager.beginTransaction().show(fragment).commitNow()
            fragment.userMessage = liveBinding.commentEditText.text.toString()
        } else {
            dismissGiftsFragment()
        }
    }

    override fun purchasedGift(gift: Gift) {
        // The text still in the comment box goes out together with the gift, then the picker is
        // hidden.
        sendComment(gift)
        dismissGiftsFragment()
    }

    override fun showEmbeddedWallet(gift: Gift) {
        // The picker is hidden rather than removed, so hideEmbeddedWallet can show the same
        // instance again.
        giftsFragment()?.let { supportFragmentManager.beginTransaction().hide(it).commitNow() }
        val wallet = EmbeddedWalletFragment.newInstance(gift)
        wallet.callback = WeakReference(this)
        supportFragmentManager.beginTransaction()
            .replace(R.id.walletContainer, wallet, EmbeddedWalletFragment.getTAG())
            .commitNow()
    }

    override fun hideEmbeddedWallet() {
        // Removes the wallet and brings back the hidden picker, if there is one.
        walletFragment()?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
        giftsFragment()?.let { supportFragmentManager.beginTransaction().show(it).commitNow() }
    }

    override fun dismissGiftsFragment() {
        giftsFragment()?.let { supportFragmentManager.beginTransaction().hide(it).commitNow() }
    }

    //endregion

    /** The live comments, oldest first; a comment already shown (same key) is not added again. */
    private inner class LiveCommentsAdapter : RecyclerView.Adapter<LiveCommentsAdapter.Holder>() {
        /**
         * Kept in arrival order; scrollToLastComment scrolls to the last one added.
         */
        val comments = mutableListOf<LiveComment>()

        fun addAll(newComments: List<LiveComment>) {
            val fresh = newComments.filter { c -> comments.none { it.id == c.id } }
            if (fresh.isEmpty()) return
            comments.addAll(fresh)
            // Rebinds every row, once per call that added at least one comment.
            notifyDataSetChanged()
        }

        override fun getItemCount() = comments.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.live_comment_item, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val comment = comments[position]
            holder.owner.text = comment.owner?.username
            val gift = comment.gift
            // A gift comment shows its message and the live_gift_sent text joined by a space, and
            // a blank message is dropped. For example, msg "hi" with a gift gives "hi" followed by
            // that text, while an empty msg leaves only the gift text.
            holder.message.text = if (gift != null) {
                listOf(comment.msg.orEmpty(), getString(R.string.live_gift_sent, gift.name)).filter { it.isNotBlank() }
                    .joinToString(" ")
            } else comment.msg
            holder.itemView.setOnClickListener {
                // Rows without an owner do nothing on click.
                if (comment.owner != null) openBottomSheet(comment, true)
            }
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val owner: TextView = view.findViewById(R.id.liveCommentOwnerTextView)
            val message: TextView = view.findViewById(R.id.liveCommentMessageTextView)
        }
    }

    companion object {
        /**
         * Size of the first comments page asked for in onCreate.
         */
        private const val COMMENTS_PAGE = 50
        private const val PLAYER_FRAGMENT_TAG = "player_fragment_tag"
    }
}
