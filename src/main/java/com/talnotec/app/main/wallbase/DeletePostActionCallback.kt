/*
 * On confirm, if online, records the post's id on the fragment and asks the presenter to delete
 * that post; offline it only shows a no-internet snackbar, and cancel does nothing.
 */
package com.talnotec.app.main.wallbase

import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.dialogs.WarningDialog
import com.talnotec.app.utility.Utils

class DeletePostActionCallback(private val fragment: WallBaseFragment, private val post: Post) : WarningDialog.ActionCallback {
    override fun onConfirm() {
        if (Utils.isConnectedToInternet()) {
            fragment.postId = post.id
            fragment.wallPresenter?.deletePost(fragment.postId)
        } else {
            fragment.snackbarHelper?.showSnackBarWithText(fragment.getString(R.string.snackbar_no_internet))
        }
    }

    override fun onCancel() {}
}
