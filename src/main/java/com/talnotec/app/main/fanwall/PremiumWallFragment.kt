package com.talnotec.app.main.fanwall

/** The subscribers' wall (path "premiumwall"). */
class PremiumWallFragment : FanWallFragment() {
    override val path = "premiumwall"
}
