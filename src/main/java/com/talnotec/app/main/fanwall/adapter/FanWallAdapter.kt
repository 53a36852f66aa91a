package com.talnotec.app.main.fanwall.adapter

import com.talnotec.app.main.wallbase.PostsAdapter
import com.talnotec.app.main.wallbase.WallBaseFragment

/** Rows of the fan and premium walls. */
class FanWallAdapter(fragment: WallBaseFragment) : PostsAdapter(fragment, false)
