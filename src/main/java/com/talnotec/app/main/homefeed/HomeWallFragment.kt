/*
 * Fills WallBaseFragment with a presenter for the "wall" path and a HomeWallAdapter.
 */
package com.talnotec.app.main.homefeed

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.main.homefeed.adapter.HomeWallAdapter
import com.talnotec.app.main.wallbase.WallBaseFragment

/** The artist's wall (path "wall") shown by HomeWallActivity. */
class HomeWallFragment : WallBaseFragment() {

    override fun createWallPresenter(): WallPresenter = WallPresenter(this, "wall")

    override fun buildAdapter(): ListAdapter<Post, RecyclerView.ViewHolder> = HomeWallAdapter(this)
}
