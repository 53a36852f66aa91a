package com.talnotec.app.main.fanwall

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.talnotec.app.R
import com.talnotec.app.main.homefeed.makepost.PostBundleBuilder
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.wallbase.WallBaseFragment
import com.talnotec.app.main.wallbase.WallBaseProvider

/** The fans' wall screen (route /fanwall); an "assetId" extra opens that post's comments. */
open class FanWallActivity : BaseActivity() {

    internal val wallFragment: WallBaseFragment by lazy { createWallFragment() }

    open fun createWallFragment(): WallBaseFragment = FanWallFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        shouldAuthorizeUser = true
        addFragment(wallFragment, getChildFragmentTag())
        if (LiveStreamManager.appEnvironment == null) getAppEnvironment { showFanPostButton() } else showFanPostButton()
        openLinkedPost(intent)
    }

    /** One screen of each wall is alive at a time (singleTask): a later route to it, with or without a post, comes here. */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { openLinkedPost(it) }
    }

    private fun openLinkedPost(intent: Intent) {
        intent.getStringExtra("assetId")?.let {
            NavigationRouter.goToCommentsActivity(it, this, true)
            intent.removeExtra("assetId")
        }
    }

    /** Coming back (the screen above went back), this wall is again the one on screen that the lists are read for. */
    override fun onRestart() {
        NavigationDrawerFragment.setPremiumWall(this is PremiumWallActivity)
        super.onRestart()
    }

    override fun onDestroy() {
        super.onDestroy()
        WallBaseProvider.postsListFanWall.value = null
        WallBaseProvider.postsListPremiumWall.value = null
    }

    private fun showFanPostButton() {
        binding.toolbarLayout.fanPostButton.visibility = if (canAllFanUsersPost()) View.VISIBLE else View.GONE
    }

    override fun getToolbarTitle(): String = resources.getString(R.string.fan_wall)

    override fun getNavigationDrawerItemId(): Int = 13

    override fun getChildFragmentTag(): String = "fanWallFragment"

    /** The toolbar's post button writes a post on this wall. */
    override fun onFanPostClicked() {
        val bundle = PostBundleBuilder().mediaType(0).ratio(0f).build()
        bundle.putBoolean("is_fan_extra", true)
        NavigationRouter.goToMakeAPostActivity(bundle, this)
    }
}
