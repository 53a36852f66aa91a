/*
 * On confirm, asks the presenter to report the post id if online, otherwise shows a no-internet
 * snackbar; cancel does nothing.
 */
package com.talnotec.app.main.wallbase

import com.talnotec.app.R
import com.talnotec.app.dialogs.WarningDialog
import com.talnotec.app.utility.Utils

class ReportPostActionCallback(private val fragment: WallBaseFragment, private val postId: String) : WarningDialog.ActionCallback {
    override fun onConfirm() {
        if (Utils.isConnectedToInternet()) {
            fragment.wallPresenter?.reportPost(postId)
        } else {
            fragment.snackbarHelper?.showSnackBarWithText(fragment.getString(R.string.snackbar_no_internet))
        }
    }

    override fun onCancel() {}
}
