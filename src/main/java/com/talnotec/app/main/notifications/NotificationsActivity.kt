/*
 * Hosts the notifications list as its child fragment, under the shared drawer and toolbar, and
 * passes reload requests on to that fragment.
 */
package com.talnotec.app.main.notifications

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import java.util.Locale

/** The user's notifications (route /ntfs). */
class NotificationsActivity : BaseActivity() {

    /**
     * The title is upper-cased with English rules, whatever the device locale is.
     */
    override fun getToolbarTitle(): String = resources.getString(R.string.item_notifications).uppercase(Locale.ENGLISH)

    override fun getNavigationDrawerItemId(): Int = 3

    override fun getChildFragmentTag(): String = NOTIFICATIONS_FRAGMENT_TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        addFragment(NotificationsFragment(), childFragmentTag)
    }

    /** A push arrived: the list is loaded again. */
    fun fetchNewNotifications() {
        (getFragmentWithTag(childFragmentTag) as? NotificationsFragment)?.fetchNotifications()
    }
}
