package com.talnotec.app.authentication.managers

/** Moves the authentication pager on, and adds the password-reset pages. */
interface SlidingManager {
    fun slideToNextScreen()
    fun addResetPasswordFragments()
}
