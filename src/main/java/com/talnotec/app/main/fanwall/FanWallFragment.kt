/*
 * Wires the fans' wall into WallBaseFragment: it supplies a WallPresenter bound to its path and a
 * FanWallAdapter, and acts as the UserBlockingPresenter for its own blocking provider. The
 * provider is created in onCreate and unsubscribed in onDestroy, and its block and unblock results
 * come back through the four callbacks below.
 */
package com.talnotec.app.main.fanwall

import android.os.Bundle
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.main.fanwall.adapter.FanWallAdapter
import com.talnotec.app.main.homefeed.WallPresenter
import com.talnotec.app.main.userblocking.UserBlockingPresenter
import com.talnotec.app.main.userblocking.UserBlockingProviderImpl
import com.talnotec.app.main.wallbase.WallBaseFragment
import com.talnotec.app.main.wallbase.markOwnerPostsBlocked

/** The fans' wall (path "fanwall"); its post owners can be blocked and unblocked. */
open class FanWallFragment : WallBaseFragment(), UserBlockingPresenter {

    /**
     * Open so PremiumWallFragment can swap the path; createWallPresenter reads it, so the
     * presenter uses whichever subclass value applies.
     */
    open val path = "fanwall"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userBlockingProvider = UserBlockingProviderImpl(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        userBlockingProvider?.unSubscribe()
    }

    override fun createWallPresenter(): WallPresenter = WallPresenter(this, path)

    override fun buildAdapter(): ListAdapter<Post, RecyclerView.ViewHolder> = FanWallAdapter(this)

    override fun onUserSuccessfullyBlocked(userId: String) {
        // A block updates the loaded posts with markOwnerPostsBlocked, while an unblock reloads
        // the wall; both are skipped while no adapter exists yet.
        if (adapter != null) markOwnerPostsBlocked(userId)
    }

    override fun onUserSuccessfullyUnblocked(userId: String) {
        if (adapter != null) reloadAfterOwnerBlocked()
    }

    override fun onFailedToBlockUser(userId: String, message: String) {
        snackbarHelper?.showSnackBarWithText(message)
    }

    override fun onFailedToUnblockUser(userId: String, message: String) {
        snackbarHelper?.showSnackBarWithText(message)
    }
}
