package com.talnotec.app.main.wallbase

import androidx.lifecycle.ViewModel
import com.talnotec.app.main.homefeed.WallPresenter

/** Activity-scoped holder of the wall presenter; fetchPosts asks for the newest page. */
class WallBaseViewModel : ViewModel() {

    private var wallPresenter: WallPresenter? = null

    fun createWallPresenter(wallPresenter: WallPresenter) {
        this.wallPresenter = wallPresenter
    }

    fun fetchPosts() {
        wallPresenter?.getPosts("", "next")
    }

    override fun onCleared() {
        wallPresenter?.unSubscribe()
    }
}
