/*
 * Hosts the settings screen: onCreate builds a pager fragment from intent flags and adds it under
 * one tag, reusing any instance already registered under that tag. The SettingsState methods let
 * navigation ask whether leaving must be held back. When the profile page reports edited data,
 * they show its leave-confirmation dialog and return true. Back presses close an open drawer first
 * and otherwise go to the profile page. settingsPagerFragment must be assigned before any of these
 * calls run.
 */
package com.talnotec.app.main.settings

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.navigation.MenuItem
import com.talnotec.app.main.navigation.SettingsState
import com.talnotec.app.utility.UserDetails
import java.util.Locale

class SettingsActivity : BaseActivity(), SettingsState {

    companion object {
        const val ARG_SHOW_WALLET = "show_wallet"
        const val ARG_SHOW_SUBSCRIPTION = "show_subscription"
    }

    lateinit var settingsPagerFragment: SettingsPagerFragment

    /**
     * Returns true only when the profile page exists and has unsaved edits. The dialog, given the
     * navigation target, then takes over, and the caller should not navigate itself. A missing
     * profile page counts as no edits.
     */
    override fun shouldLeaveSettingsWithDialog(navigate: String): Boolean {
        val shouldShowAlertDialog =
            settingsPagerFragment.profileFragment?.isUserDataEdited ?: false
        if (shouldShowAlertDialog) {
            settingsPagerFragment.profileFragment?.showLeaveConfirmationDialog(navigate)
        }
        return shouldShowAlertDialog
    }

    /**
     * Same check as shouldLeaveSettingsWithDialog, but for a drawer menu item, which is passed to
     * the drawer-specific dialog.
     */
    override fun shouldLeaveSettingsWithDialogMenuItem(menuItem: MenuItem): Boolean {
        val shouldShowAlertDialog =
            settingsPagerFragment.profileFragment?.isUserDataEdited ?: false
        if (shouldShowAlertDialog) {
            settingsPagerFragment.profileFragment?.showLeaveConfirmationDialogNavigationDrawer(
                menuItem
            )
        }
        return shouldShowAlertDialog
    }

    /**
     * The index goes straight to the pager, so its meaning follows the tab order the pager builds.
     */
    override fun showSettingsTabAt(index: Int) {
        settingsPagerFragment.setSelectedTab(index)
    }


    override fun getChildFragmentTag(): String = SETTINGS_FRAGMENT_TAG

    override fun getToolbarTitle(): String =
        resources.getString(R.string.item_settings).uppercase(Locale.ENGLISH)

    override fun getNavigationDrawerItemId(): Int = 8

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        shouldUpdateUI = false

        // Assigned first so the lateinit field is set. addSettingsPagerFragment replaces it with
        // the restored instance, or else the configured one.
        settingsPagerFragment = SettingsPagerFragment()

        // Requests the environment only when none is cached. The empty callback means nothing here
        // waits for the result.
        if (LiveStreamManager.appEnvironment == null) getAppEnvironment { }

        addSettingsPagerFragment()
    }

    /**
     * The in-app tab is on only when the environment provider enables it and the user is neither
     * artist nor manager; a null provider means off. After recreation the fragment found under the
     * tag is reused, so the intent flags only shape a new instance.
     */
    private fun addSettingsPagerFragment() {
        val showWallet = intent.getBooleanExtra(ARG_SHOW_WALLET, false)
        val showSubscription = intent.getBooleanExtra(ARG_SHOW_SUBSCRIPTION, false)
        val hasInApp =
            mEnvironmentProvider?.hasInAppEnabled(this) == true && !UserDetails.getInstance()
                .isArtistOrManager()

        settingsPagerFragment = getFragmentWithTag(getChildFragmentTag()) as? SettingsPagerFragment ?:
            SettingsPagerFragment.newInstance(
                showWallet = showWallet,
                hasInApp = hasInApp,
                showSubscription = showSubscription
            )

        addFragment(
            fragment = settingsPagerFragment,
            fragmentTag = getChildFragmentTag()
        )
    }

    /**
     * The activity's default back handling is not called here. When no profile page is present,
     * the press does nothing.
     */
    override fun onBackPressed() {
        if (navigationDrawerFragment.isNavigationDrawerOpen())
            navigationDrawerFragment.closeDrawer()
        else
            settingsPagerFragment.profileFragment?.onBackPressed()
    }
}
