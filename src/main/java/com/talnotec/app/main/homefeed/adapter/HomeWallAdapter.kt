package com.talnotec.app.main.homefeed.adapter

import com.talnotec.app.main.wallbase.PostsAdapter
import com.talnotec.app.main.wallbase.WallBaseFragment

/** Rows of the artist's (home) wall. */
class HomeWallAdapter(fragment: WallBaseFragment) : PostsAdapter(fragment, true)
