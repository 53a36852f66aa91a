package com.talnotec.app.authentication.managers

/** Leaves the authentication screens for the splash, which routes a logged-in user home. */
interface RegisterManager {
    fun goToSplashScreenActivity(clearTask: Boolean)
}
