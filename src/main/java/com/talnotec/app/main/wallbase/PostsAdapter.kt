/*
 * Binds a wall's posts to rows and adds a progress-bar footer while more posts load. The footer is
 * one position past currentList that exists only while loading, so item count and view types read
 * both the list and that flag. Row taps call back into the owning WallBaseFragment and its
 * presenter, the hosting BaseActivity, the selected-post values of CommentsActivity and
 * NavigationRouter.
 */
package com.talnotec.app.main.wallbase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.databinding.LayoutPostItemBinding
import com.talnotec.app.main.comments.CommentsActivity
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationRouter
import java.text.DateFormat
import java.util.Date

/**
 * Rows of a wall (layout_post_item) with a loading footer. A row opens the post's comments,
 * likes/unlikes at once and tells the server, opens its media, the owner's profile sheet, the
 * subscription for locked content and the wall's actions dialog.
 */
abstract class PostsAdapter(
    private val fragment: WallBaseFragment,
    private val isArtistWall: Boolean,
) : ListAdapter<Post, RecyclerView.ViewHolder>(DIFF) {

    /**
     * Only showLoading changes this, which keeps the notify calls in step with getItemCount.
     */
    private var loading = false

    fun showLoading(show: Boolean) {
        if (show == loading) return
        loading = show
        // The footer sits at index currentList.size: with 10 posts it is inserted or removed at
        // position 10.
        if (show) notifyItemInserted(currentList.size) else notifyItemRemoved(currentList.size)
    }

    override fun getItemCount() = currentList.size + if (loading) 1 else 0

    override fun getItemViewType(position: Int) = if (position >= currentList.size) FOOTER else ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == FOOTER) {
            val footer = ProgressBar(parent.context)
            footer.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(footer) {}
        }
        return PostHolder(LayoutPostItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders need no binding.
        if (holder is PostHolder) holder.bind(currentList[position])
    }

    inner class PostHolder(private val b: LayoutPostItemBinding) : RecyclerView.ViewHolder(b.root) {

        fun bind(post: Post) {
            val context = b.root.context
            b.postUsername.text = post.owner.username
            // createdTs is in seconds and is multiplied by 1000 for milliseconds.
            b.postDate.text = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(post.createdTs * 1000))
            b.pinnedLabel.visibility = if (post.pinned) View.VISIBLE else View.GONE
            b.likeButton.text = context.getString(if (post.liked) R.string.wall_liked else R.string.wall_like)
            b.likesCount.text = post.likes.toString()
            b.commentsCount.text = post.comments.toString()
            b.viewsCount.text = context.getString(R.string.views_count, post.views)
            if (!post.owner.avatarUrl.isNullOrEmpty()) Glide.with(b.postAvatar).load(post.owner.avatarUrl).into(b.postAvatar)

            val blocked = post.owner.isBlocked
            // Blocking outranks locking: a blocked owner's post shows the blocked label and never
            // the premium overlay.
            val locked = post.locked && !blocked
            b.blockedLabel.visibility = if (blocked) View.VISIBLE else View.GONE
            b.postMessage.text = post.message
            // The text shows only for an unblocked, unlocked post that has a message.
            b.postMessage.visibility = if (blocked || locked || post.message.isNullOrEmpty()) View.GONE else View.VISIBLE
            b.premiumOverlay.premiumOverlayContainer.visibility = if (locked) View.VISIBLE else View.GONE
            val showMedia = !blocked && !locked && !post.mediaUrl.isNullOrEmpty()
            // Media types 1 and 2 use the image view and type 3 uses the YouTube thumbnail and
            // button; any other type shows no media.
            b.postImage.visibility = if (showMedia && (post.mediaType == 1 || post.mediaType == 2)) View.VISIBLE else View.GONE
            b.youtubeLayout.youtubeThumbnail.visibility = if (showMedia && post.mediaType == 3) View.VISIBLE else View.GONE
            b.youtubeLayout.youtubePlayButton.visibility = b.youtubeLayout.youtubeThumbnail.visibility
            if (b.postImage.visibility == View.VISIBLE) Glide.with(b.postImage).load(post.mediaUrl).into(b.postImage)

            b.likeButton.setOnClickListener { toggleLike(post) }
            b.commentsButton.setOnClickListener { openComments(post) }
            b.postMessage.setOnClickListener { openComments(post) }
            b.postMoreButton.setOnClickListener { fragment.showActionsDialog(post, isArtistWall) }
            // The tap does nothing unless the hosting activity is a BaseActivity.
            b.postAvatar.setOnClickListener { (fragment.activity as? BaseActivity)?.openBottomSheet(post) }
            b.premiumOverlay.unlockButton.setOnClickListener { fragment.goToSubscription() }
            b.postImage.setOnClickListener { openMedia(post) }
            b.youtubeLayout.youtubeThumbnail.setOnClickListener { openMedia(post) }
        }

        /**
         * Updates the post in place and redraws the row before the server call, so the change
         * shows at once: with 4 likes and liked false, a tap gives liked true and 5 likes. A row
         * no longer bound is skipped.
         */
        private fun toggleLike(post: Post) {
            val position = bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            post.liked = !post.liked
            post.likes += if (post.liked) 1 else -1
            // Needed because the post object itself changed, and the diff compares contents by
            // identity.
            notifyItemChanged(position)
            if (post.liked) fragment.wallPresenter?.likePost(post.id, position)
            else fragment.wallPresenter?.unlikePost(post.id, position)
        }

        private fun openComments(post: Post) {
            val activity = fragment.activity ?: return
            // The selected id goes to the home or fan value, depending on the wall, before the
            // comments screen opens.
            if (isArtistWall) CommentsActivity.homeSelectedPostId.value = post.id
            else CommentsActivity.fanSelectedPostId.value = post.id
            NavigationRouter.goToCommentsActivity(post.id, activity, !isArtistWall)
        }

        private fun openMedia(post: Post) {
            val url = post.mediaUrl ?: return
            val context = fragment.activity ?: return
            // Any other media type opens nothing.
            when (post.mediaType) {
                1 -> NavigationRouter.openDismissibleSinglePhotoActivity(context, url)
                2 -> NavigationRouter.openVodPlayerActivity(context, url)
                3 -> NavigationRouter.openYoutubePlayerActivity(context, url)
            }
        }
    }

    companion object {
        private const val ROW = 0
        private const val FOOTER = 1

        private val DIFF = object : DiffUtil.ItemCallback<Post>() {
            override fun areItemsTheSame(oldItem: Post, newItem: Post) = oldItem.id == newItem.id
            // Contents count as equal only for the same object, so a submitted list with new Post
            // instances redraws their rows.
            override fun areContentsTheSame(oldItem: Post, newItem: Post) = oldItem === newItem
        }
    }
}
