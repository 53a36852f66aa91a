package com.talnotec.app.main.navigation

/** Actions a screen hosting the drawer performs for routes. */
interface NavigationBridge {
    /** Returns false to stop a log out. */
    fun logout(): Boolean
    fun liveVideoItemSelected()
    fun settingsItemSelected(showWallet: Boolean, showSubscription: Boolean)
}
