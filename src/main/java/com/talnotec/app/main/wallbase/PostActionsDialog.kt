/*
 * Builds one post's action list from who the current user is and which wall the post is on, then
 * shows it as an alert dialog whose taps call the matching callback. Labels and actions are kept
 * as pairs in one list, so the tapped index selects both.
 */
package com.talnotec.app.main.wallbase

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.utility.UserDetails

/**
 * The actions a user may take on a post. Own posts: edit and delete; artists and managers may also
 * delete any post and pin/unpin on the artist's wall; others' posts: report, and on fan walls
 * block/unblock the owner. Share is always there.
 */
class PostActionsDialog(
    private val activity: FragmentActivity?,
    private val post: Post,
    private val callback: Callback,
    private val isArtistWall: Boolean,
) {

    interface Callback {
        fun onBlockUserClick(post: Post)
        fun onUnblockUserClick(post: Post)
        fun onPinUnpinPost(post: Post?)
        fun onInappropriateClick(postId: String)
        fun onDeleteClick(post: Post)
        fun onEditClick(post: Post)
        fun onShareClick(post: Post)
    }

    fun show() {
        val activity = activity ?: return
        val user = UserDetails.getInstance()
        val own = post.owner.id == user.id
        val staff = user.isArtistOrManager()
        val actions = mutableListOf<Pair<Int, () -> Unit>>()
        // Pin or unpin comes first, and only staff see it, only on the artist wall.
        if (isArtistWall && staff) {
            actions.add((if (post.pinned) R.string.unpin_post else R.string.pin_post) to { callback.onPinUnpinPost(post) })
        }
        if (own) actions.add(R.string.edit_post to { callback.onEditClick(post) })
        // Staff can delete any post; everyone else can delete only their own.
        if (own || staff) actions.add(R.string.delete_post to { callback.onDeleteClick(post) })
        if (!own) {
            actions.add(R.string.report_post to { callback.onInappropriateClick(post.id) })
            if (!isArtistWall) {
                // The entry turns into unblock when the owner is already blocked.
                if (post.owner.isBlocked) actions.add(R.string.unblock_user to { callback.onUnblockUserClick(post) })
                else actions.add(R.string.block_user to { callback.onBlockUserClick(post) })
            }
        }
        actions.add(R.string.share_post to { callback.onShareClick(post) })

        AlertDialog.Builder(activity)
            .setItems(actions.map { activity.getString(it.first) }.toTypedArray()) { dialog, which ->
                dialog.dismiss()
                // which indexes the same list the labels were built from, so label and handler
                // always match.
                actions[which].second()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
