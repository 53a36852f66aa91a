/*
 * Marks each not-yet-blocked post of one owner as blocked in the fan wall adapter, redraws those
 * rows, resubmits the list, then reloads in the fragment's lifecycle scope.
 */
package com.talnotec.app.main.wallbase

import androidx.lifecycle.lifecycleScope
import com.talnotec.app.main.fanwall.adapter.FanWallAdapter
import kotlinx.coroutines.launch

internal fun WallBaseFragment.markOwnerPostsBlocked(ownerId: String) {
    val currentList = (adapter as FanWallAdapter).currentList.toMutableList()
    val adapterSize = (adapter as FanWallAdapter).currentList.size

    for (i in 0 until adapterSize) {
        val currentPost = (adapter as FanWallAdapter).currentList[i] ?: continue
        // Skips null entries, other owners and posts already blocked, so only rows whose flag
        // changes are redrawn.
        if (currentPost.owner.id != ownerId || currentPost.owner.isBlocked) continue
        currentList[i].owner.setIsBlocked(true)
        // The shown post itself is changed, which the list diff cannot see: its row is redrawn.
        (adapter as FanWallAdapter).notifyItemChanged(i)
    }

    (adapter as FanWallAdapter).submitList(currentList)

    // lifecycleScope cancels this reload if the fragment's lifecycle is destroyed first.
    lifecycleScope.launch {
        reloadAfterOwnerBlocked()
    }
}
