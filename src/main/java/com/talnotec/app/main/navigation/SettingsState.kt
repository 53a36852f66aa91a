package com.talnotec.app.main.navigation

/** The settings screen, which may hold unsaved edits when the user navigates away. */
interface SettingsState {
    fun shouldLeaveSettingsWithDialog(navigate: String): Boolean
    fun shouldLeaveSettingsWithDialogMenuItem(menuItem: MenuItem): Boolean
    fun showSettingsTabAt(index: Int)
}
