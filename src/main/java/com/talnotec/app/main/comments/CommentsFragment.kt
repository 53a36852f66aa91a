/*
 * Shows one post above a paged list of its comments and runs the comment box with @mention
 * suggestions. Each user action calls a CommentsProvider method through CommentsPresenter, and the
 * presenter calls back into this fragment's public methods with the result. Post and comment likes
 * change the screen at once and are flipped back by the revert methods if the request fails. New
 * counts and like state go to CommentsActivity's static LiveData, split between fan and home
 * walls. Deletes, pins and blocks go out as broadcasts inside the app's package. The loading and
 * edge flags stop overlapping or pointless page requests.
 */
package com.talnotec.app.main.comments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.data.models.response.homefeed.CommentContentItem
import com.talnotec.app.data.models.response.homefeed.CommentItemsResponse
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.databinding.FragmentCommentsBinding
import com.talnotec.app.databinding.ItemCommentBinding
import com.talnotec.app.dialogs.WarningDialog
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.userblocking.UserBlockingPresenter
import com.talnotec.app.main.userblocking.UserBlockingProviderImpl
import com.talnotec.app.main.wallbase.PostActionsDialog
import com.talnotec.app.main.wallbase.WallBaseFragment
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.sharing.ShareManager

/**
 * A post with its comments: paging, sending with @mentions, liking, reporting and deleting comments,
 * and the post's own like and actions. Counts and likes flow back to the walls through the
 * CommentsActivity LiveData; deletes, pins and blocks through the walls' broadcasts.
 */
class CommentsFragment : Fragment(), MentionsProviderResponse, UserBlockingPresenter {

    private lateinit var binding: FragmentCommentsBinding
    private lateinit var presenter: CommentsPresenter
    private val userBlockingProvider by lazy { UserBlockingProviderImpl(this) }
    /**
     * The post id from the arguments. It stays empty when the bundle had no id.
     */
    private var postId = ""
    private var isFan = false
    /**
     * Premium is only possible for a fan-wall post, and only when the drawer reports the premium
     * wall as active.
     */
    private var isPremium = false
    private var post: Post? = null
    /**
     * Copied from each comments page. Once true, scrolling no longer asks for more pages.
     */
    private var edge = false
    /**
     * True while a comments request is in flight. showComments, showError and
     * onNoNetworkConnection clear it.
     */
    private var loading = false
    /**
     * Maps username to user id for each mention picked from the suggestions. Picking the same
     * username again overwrites its entry.
     */
    private val mentions = mutableMapOf<String, String>()
    private val adapter = CommentsAdapter()
    private var snackbarHelper: SnackbarHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postId = requireArguments().getString(ASSET_ID) ?: ""
        isFan = requireArguments().getBoolean(IS_FAN)
        isPremium = isFan && NavigationDrawerFragment.isPremiumWall()
        // Chooses the provider path. A home post gives "wall". A fan post gives "premiumwall" when
        // the premium wall is active, otherwise "fanwall".
        presenter = CommentsPresenter(this, if (!isFan) "wall" else if (isPremium) "premiumwall" else "fanwall")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCommentsBinding.inflate(inflater, container, false)
        snackbarHelper = SnackbarHelper(activity)
        // Stays hidden until the post arrives and bindPost shows it.
        binding.postItem.root.visibility = View.GONE
        binding.commentsList.adapter = adapter
        binding.commentsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Asks for the next page only when the last row is visible, no request is in
                // flight, the server has not marked the end, and the list is not empty. The empty
                // check also keeps last() below from throwing.
                if (!loading && !edge && adapter.currentList.isNotEmpty() && last == adapter.currentList.size - 1) {
                    loading = true
                    // The id of the last comment shown is the paging cursor and "next" is the
                    // direction.
                    presenter.provider.getComments(postId, adapter.currentList.last().id, "next")
                }
            }
        })
        binding.commentInput.commentEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs a mention lookup after every edit, passing null when there is no @word at
                // the cursor. Results come back through onMentionsFound.
                presenter.provider.findUserMentions(typedMention(), this@CommentsFragment)
                // Hides the suggestions as soon as the cursor is no longer in an @word.
                if (typedMention() == null) binding.commentInput.mentionsList.visibility = View.GONE
            }
        })
        binding.commentInput.sendCommentButton.setOnClickListener { sendComment() }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The post and the first comments page are requested separately, and each updates its own
        // part of the screen.
        presenter.provider.getPost(postId)
        loadComments()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Provider subscriptions live until onDestroy, not onDestroyView. This is why the
        // callbacks below check isAdded before touching views.
        presenter.provider.unSubscribe()
        userBlockingProvider.unSubscribe()
    }

    private fun loadComments() {
        loading = true
        // Clearing the list first makes showComments append to an empty list, so a reload starts
        // again from the first page.
        adapter.submitList(null)
        presenter.provider.getComments(postId, "", "next")
    }

    /** The "@prefix" being typed at the cursor, without the "@", or null. */
    private fun typedMention(): String? {
        val edit = binding.commentInput.commentEditText
        // Only text before the cursor counts. A negative selectionStart, meaning no cursor, is
        // clamped to 0.
        val before = edit.text.toString().substring(0, edit.selectionStart.coerceAtLeast(0))
        // The current word runs back to the last space or newline. For example, "hi @jo" with the
        // cursor at the end gives "@jo", so "jo" is returned. A bare "@" returns null.
        val word = before.substringAfterLast(' ').substringAfterLast('\n')
        return if (word.startsWith("@") && word.length > 1) word.substring(1) else null
    }

    override fun onMentionsFound(usernamePrefix: String, users: List<User>) {
        // Ignores stale answers, meaning results for a prefix that no longer matches what is typed
        // or results that arrive after the fragment is detached.
        if (!isAdded || typedMention() != usernamePrefix) return
        val list = binding.commentInput.mentionsList
        list.removeAllViews()
        users.forEach { user ->
            list.addView(TextView(requireContext()).apply {
                text = "@" + user.username
                setPadding(16, 16, 16, 16)
                setOnClickListener { insertMention(usernamePrefix, user) }
            })
        }
        list.visibility = if (users.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun insertMention(prefix: String, user: User) {
        val edit = binding.commentInput.commentEditText
        val cursor = edit.selectionStart
        // Finds where the "@prefix" starts. With prefix "jo" and the cursor at 7, start is 7 - 2 -
        // 1 = 4, so characters 4 to 6 ("@jo") become "@username " with a trailing space.
        val start = cursor - prefix.length - 1
        edit.text.replace(start, cursor, "@" + user.username + " ")
        mentions[user.username] = user.id
        binding.commentInput.mentionsList.visibility = View.GONE
    }

    private fun sendComment() {
        val message = binding.commentInput.commentEditText.text.toString().trim()
        if (message.isEmpty()) return
        // onNoNetworkConnection returns Unit, so this line both reports the problem and ends the
        // send.
        if (!Utils.isConnectedToInternet()) return onNoNetworkConnection()
        // Only ids whose "@username" still appears in the final text are sent. If @ana was picked
        // and then deleted, her id is left out.
        val ids = mentions.filterKeys { message.contains("@$it") }.values.toList()
        // Stays disabled until onCommentSent or an error handler turns it back on, so one tap
        // sends once.
        binding.commentInput.sendCommentButton.isEnabled = false
        presenter.provider.sendComment(postId, message, ids)
    }

    fun onCommentSent() {
        binding.commentInput.sendCommentButton.isEnabled = true
        binding.commentInput.commentEditText.setText("")
        mentions.clear()
        // Raises the count and sets the last-comment time in epoch seconds locally instead of
        // fetching the post again. This only happens if the post has already arrived.
        post?.let {
            it.comments += 1
            it.lastCommentTs = System.currentTimeMillis() / 1000
            bindPost(it)
            // Publishes to the LiveData of the wall this post belongs to.
            if (isFan) {
                CommentsActivity.fanCommentsNumber.value = it.comments
                CommentsActivity.fanLastCommentTimestamp.value = it.lastCommentTs
            } else {
                CommentsActivity.homeCommentsNumber.value = it.comments
                CommentsActivity.homeLastCommentTimestamp.value = it.lastCommentTs
            }
        }
        // Reloads from the first page so the new comment appears.
        loadComments()
    }

    fun onCommentSentError(error: String) {
        binding.commentInput.sendCommentButton.isEnabled = true
        showError(error)
    }

    fun showPost(post: Post) {
        // The post is stored even while detached, so later count and like changes start from it.
        this.post = post
        if (!isAdded) return
        bindPost(post)
        if (isFan) CommentsActivity.fanNumberOfViews.value = post.views
        else CommentsActivity.homeNumberOfViews.value = post.views
    }

    private fun bindPost(post: Post) {
        val b = binding.postItem
        b.root.visibility = View.VISIBLE
        b.postUsername.text = post.owner.username
        b.postMessage.text = post.message
        b.pinnedLabel.visibility = if (post.pinned) View.VISIBLE else View.GONE
        b.likeButton.text = getString(if (post.liked) R.string.wall_liked else R.string.wall_like)
        b.likesCount.text = post.likes.toString()
        b.commentsCount.text = post.comments.toString()
        b.viewsCount.text = getString(R.string.views_count, post.views)
        // The premium overlay and video views are always hidden on this screen.
        b.premiumOverlay.premiumOverlayContainer.visibility = View.GONE
        b.youtubeLayout.youtubeThumbnail.visibility = View.GONE
        b.youtubeLayout.youtubePlayButton.visibility = View.GONE
        // Each listener captures this post object. Every change calls bindPost again, so the
        // listeners follow whichever post is current.
        b.postAvatar.setOnClickListener { (activity as? BaseActivity)?.openBottomSheet(post) }
        b.likeButton.setOnClickListener { togglePostLike(post) }
        b.postMoreButton.setOnClickListener { showPostActions(post) }
    }

    private fun togglePostLike(post: Post) {
        // Flips the like state and count and redraws before the request is sent. revertPostLike
        // undoes this if the request fails.
        post.liked = !post.liked
        post.likes += if (post.liked) 1 else -1
        bindPost(post)
        if (post.liked) presenter.provider.likePost(post.id, 0) else presenter.provider.unlikePost(post.id, 0)
    }

    /**
     * Runs only after the server accepts the change. The walls learn the new like state only at
     * that point.
     */
    fun onPostLikeChanged() {
        val post = post ?: return
        if (isFan) {
            CommentsActivity.fanCommentsLikedHeart.value = post.liked
            CommentsActivity.fanCommentsLikesNumber.value = post.likes
        } else {
            CommentsActivity.homeCommentsLikedHeart.value = post.liked
            CommentsActivity.homeCommentsLikesNumber.value = post.likes
        }
    }

    fun revertPostLike() {
        val post = post ?: return
        // Uses the same flip as togglePostLike, so one call after a failed toggle restores the old
        // state. For example, liked with 5 likes becomes not liked with 4.
        post.liked = !post.liked
        post.likes += if (post.liked) 1 else -1
        if (isAdded) bindPost(post)
    }

    private fun showPostActions(post: Post) {
        PostActionsDialog(activity, post, object : PostActionsDialog.Callback {
            override fun onBlockUserClick(post: Post) = userBlockingProvider.blockUser(post.owner.id)
            override fun onUnblockUserClick(post: Post) = userBlockingProvider.unblockUser(post.owner.id)
            override fun onPinUnpinPost(post: Post?) {
                // The pin direction follows the post's current state. The stored state changes
                // only later, in onPinChanged.
                if (post!!.pinned) presenter.provider.unPinPost(post.id) else presenter.provider.pinPost(post.id)
            }
            // Reporting and deleting both wait for confirmation in a WarningDialog.
            override fun onInappropriateClick(postId: String) = confirm { presenter.provider.reportPost(postId) }
            override fun onDeleteClick(post: Post) = confirm { presenter.provider.deletePost(post.id) }
            override fun onEditClick(post: Post) {
                val bundle = Utils.configurePostBundle(post)
                if (isFan) {
                    // Marks the edit as a fan-wall post, both in the bundle and on the post
                    // object.
                    bundle.putBoolean("is_fan_extra", true)
                    post.fanPost = true
                }
                activity?.let { NavigationRouter.goToMakeAPostActivity(bundle, post, it) }
            }
            override fun onShareClick(post: Post) {
                activity?.let { ShareManager.sharePost(it, post.id) }
            }
        }, !isFan).show()
    }

    /**
     * Runs action only when the user confirms. Cancel and dismiss do nothing.
     */
    private fun confirm(action: () -> Unit) {
        WarningDialog(activity, object : WarningDialog.ActionCallback {
            override fun onConfirm() = action()
            override fun onCancel() {}
        }).show()
    }

    private fun broadcast(action: String, extras: Intent.() -> Unit = {}) {
        val context = context ?: return
        // Limited to this app's package. Every broadcast carries whether the premium fan wall is
        // active, and extras can add more fields.
        context.sendBroadcast(Intent(action).setPackage(context.packageName)
            .putExtra(WallBaseFragment.TYPE_OF_FAN_WALL, isPremium).apply(extras))
    }

    fun onPostDeleted() {
        // The walls remove the post when they get this broadcast, and this screen closes because
        // its post is gone.
        broadcast(if (isFan) "fan_post_deleted_successfully" else "home_post_deleted_successfully")
        activity?.finish()
    }

    fun onPinChanged(pinned: Boolean, message: String?) {
        // Redraws the pinned label first, then tells the walls and shows the server's message if
        // there is one.
        post?.let { it.pinned = pinned; if (isAdded) bindPost(it) }
        broadcast(if (pinned) "comments_pin_post_return_artist_wall" else "comments_unpin_post_and_return_to_artist_wall")
        showMessage(message)
    }

    override fun onUserSuccessfullyBlocked(userId: String) = onBlockChanged(true)

    override fun onUserSuccessfullyUnblocked(userId: String) = onBlockChanged(false)

    private fun onBlockChanged(blocked: Boolean) {
        // Marks the owner as blocked or unblocked locally, then tells the walls along with this
        // post's id.
        post?.let { it.owner.isBlocked = blocked }
        broadcast(if (blocked) "fan_wall_block_user" else "fan_wall_unblock_user") { putExtra(WallBaseFragment.POST_ID_BLOCK, postId) }
    }

    override fun onFailedToBlockUser(userId: String, message: String) = showMessage(message)

    override fun onFailedToUnblockUser(userId: String, message: String) = showMessage(message)

    /** The post came back edited from MakeAPost (which also tells the walls). */
    fun updateEditedPost(postJson: String?) {
        // Null or empty JSON makes Gson return null, and the call does nothing.
        val edited = GsonBuilder().create().fromJson(postJson, Post::class.java) ?: return
        post = edited
        if (isAdded) bindPost(edited)
    }

    fun showComments(response: CommentItemsResponse) {
        loading = false
        edge = response.edge
        // loading and edge are updated even while detached, so paging stays consistent when the
        // view returns.
        if (!isAdded) return
        binding.commentsProgress.visibility = View.GONE
        // Appends the new page. Rows are matched by id, so comments already shown stay where they
        // are.
        adapter.submitList(adapter.currentList + response.data)
    }

    fun onCommentDeleted(position: Int) {
        val list = adapter.currentList.toMutableList()
        // An out-of-range position removes nothing, but the post's comment count still goes down
        // by one below.
        if (position in list.indices) list.removeAt(position)
        adapter.submitList(list)
        post?.let {
            it.comments -= 1
            if (isAdded) bindPost(it)
            if (isFan) CommentsActivity.fanCommentsNumber.value = it.comments
            else CommentsActivity.homeCommentsNumber.value = it.comments
        }
    }

    fun revertCommentLike(position: Int) {
        // Undoes the like button's immediate flip. A position no longer in the list is ignored.
        val item = adapter.currentList.getOrNull(position) ?: return
        item.liked = !item.liked
        item.likes += if (item.liked) 1 else -1
        // The item is changed in place and areContentsTheSame compares by identity, so only this
        // explicit notify redraws the row.
        adapter.notifyItemChanged(position)
    }

    fun showMessage(message: String?) {
        // Shows nothing while detached or when the text is null or empty.
        if (isAdded && !message.isNullOrEmpty()) snackbarHelper?.showSnackBarWithText(message)
    }

    fun showError(error: String) {
        // Clears loading so scrolling can ask for the page again after an error.
        loading = false
        if (!isAdded) return
        binding.commentsProgress.visibility = View.GONE
        binding.commentInput.sendCommentButton.isEnabled = true
        showMessage(Utils.getErrorMessageOrDefault(error, R.string.something_went_wrong, activity))
    }

    fun onNoNetworkConnection() {
        loading = false
        if (!isAdded) return
        binding.commentsProgress.visibility = View.GONE
        binding.commentInput.sendCommentButton.isEnabled = true
        showMessage(getString(R.string.snackbar_no_internet))
    }

    fun onAuthenticationError() {
        // Clears the stored credentials, opens ViewPagerActivity and closes this screen. Without
        // an activity it does nothing.
        val activity = activity ?: return
        AccountCredentials.clearAccountCredentials(context = activity)
        startActivity(Intent(activity, ViewPagerActivity::class.java))
        activity.finish()
    }

    private inner class CommentsAdapter : ListAdapter<CommentContentItem, CommentHolder>(object : DiffUtil.ItemCallback<CommentContentItem>() {
        /**
         * Rows match by id, and contents compare by identity. A fresh copy of the same comment
         * therefore counts as changed and is drawn again.
         */
        override fun areItemsTheSame(oldItem: CommentContentItem, newItem: CommentContentItem) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: CommentContentItem, newItem: CommentContentItem) = oldItem === newItem
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CommentHolder(ItemCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: CommentHolder, position: Int) = holder.bind(currentList[position])
    }

    private inner class CommentHolder(private val b: ItemCommentBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(comment: CommentContentItem) {
            // own means the comment's user id equals UserDetails' id. Delete is shown for own
            // comments, or for all comments when isArtistOrManager is true. Report is shown only
            // on other users' comments.
            val own = comment.user.id == UserDetails.getInstance().id
            b.commentUsername.text = comment.user.username
            b.commentMessage.text = comment.message
            b.commentLikeButton.text = getString(if (comment.liked) R.string.wall_liked else R.string.wall_like)
            b.commentLikesCount.text = comment.likes.toString()
            b.commentDeleteButton.visibility = if (own || UserDetails.getInstance().isArtistOrManager()) View.VISIBLE else View.GONE
            b.commentReportButton.visibility = if (own) View.GONE else View.VISIBLE
            b.commentUsername.setOnClickListener { (activity as? BaseActivity)?.openBottomSheet(comment) }
            b.commentLikeButton.setOnClickListener {
                // The position is read when the button is tapped, because the holder may have been
                // rebound since. The same index goes to the provider and comes back in the like
                // callbacks.
                val position = bindingAdapterPosition
                comment.liked = !comment.liked
                comment.likes += if (comment.liked) 1 else -1
                adapter.notifyItemChanged(position)
                if (comment.liked) presenter.provider.likeComment(comment.id, position)
                else presenter.provider.unlikeComment(comment.id, position)
            }
            b.commentDeleteButton.setOnClickListener {
                // Read when tapped, so the index sent with the delete is the row's position at
                // that moment, not when it was bound.
                val position = bindingAdapterPosition
                confirm { presenter.provider.deleteComment(comment.id, position) }
            }
            b.commentReportButton.setOnClickListener { confirm { presenter.provider.reportComment(comment.id) } }
        }
    }

    companion object {
        private const val ASSET_ID = "assetId"
        /**
         * The same key the fan-wall post bundle uses for its fan flag.
         */
        private const val IS_FAN = "is_fan_extra"

        /**
         * assetId may be null, and onCreate then uses an empty post id.
         */
        fun newInstance(assetId: String?, isFan: Boolean) = CommentsFragment().apply {
            arguments = Bundle().apply {
                putString(ASSET_ID, assetId)
                putBoolean(IS_FAN, isFan)
            }
        }
    }
}
