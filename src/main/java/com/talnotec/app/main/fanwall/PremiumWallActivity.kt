package com.talnotec.app.main.fanwall

import com.talnotec.app.R
import com.talnotec.app.main.wallbase.WallBaseFragment

/** The subscribers' wall screen (route /premiumwall; the router sends free fans elsewhere). */
class PremiumWallActivity : FanWallActivity() {

    override fun createWallFragment(): WallBaseFragment = PremiumWallFragment()

    override fun getToolbarTitle(): String = resources.getString(R.string.premium_wall)

    override fun getNavigationDrawerItemId(): Int = 14

    override fun getChildFragmentTag(): String = "premiumWallFragment"
}
