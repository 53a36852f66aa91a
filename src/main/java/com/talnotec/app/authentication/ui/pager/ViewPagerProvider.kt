/*
 * Runs the authorisation request; unSubscribe cancels it.
 */
package com.talnotec.app.authentication.ui.pager

interface ViewPagerProvider {
    fun authorise()
    fun unSubscribe()
}
