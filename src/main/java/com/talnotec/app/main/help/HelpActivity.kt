/*
 * Opens the help screen as a BaseActivity holding a HelpFragment.
 */
package com.talnotec.app.main.help

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import java.util.Locale

/** The help screen (route /help). */
class HelpActivity : BaseActivity() {

    override fun getToolbarTitle(): String = resources.getString(R.string.item_help).uppercase(Locale.ENGLISH)

    override fun getNavigationDrawerItemId(): Int = 9

    override fun getChildFragmentTag(): String = HELP_FRAGMENT_TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A finishing activity gets no fragment.
        if (isFinishing) return
        addFragment(HelpFragment(), childFragmentTag)
    }
}
