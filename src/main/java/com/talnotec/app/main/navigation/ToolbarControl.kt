/*
 * Lets a screen hide or show its host's toolbar.
 */
package com.talnotec.app.main.navigation

interface ToolbarControl {
    fun hideToolbar()
    fun showToolbar()
}
