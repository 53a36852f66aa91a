/*
 * Hosts the notifications help screen: the BaseActivity overrides give its fragment tag, toolbar
 * title and drawer item id, and onCreate adds HelpNotificationsFragment under that tag.
 */
package com.talnotec.app.main.helpNotifications

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import java.util.Locale

class HelpNotificationsActivity : BaseActivity() {
    override fun getChildFragmentTag() = HELP_NOTIFICATIONS_FRAGMENT_TAG
    /**
     * Locale.ENGLISH keeps the uppercasing the same whatever the device locale is.
     */
    override fun getToolbarTitle(): String = resources.getString(R.string.notifications_title_help_fragment).uppercase(Locale.ENGLISH)

    override fun getNavigationDrawerItemId() = 9

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addFragment(HelpNotificationsFragment(), childFragmentTag)
    }
}
