/*
 * Hosts GigsFragment under its tag, reusing an existing instance after recreation, and passes an
 * optional gig id from the launch intent to it.
 */
package com.talnotec.app.main.gigs

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.gigs.gigs.GigsFragment
import com.talnotec.app.main.mainActivity.BaseActivity
import java.util.Locale

/** The gigs screen (routes /tickets, /gigs); an "assetId" extra opens that gig. */
class TicketsActivity : BaseActivity() {

    override fun getToolbarTitle(): String = resources.getString(R.string.item_gigs).uppercase(Locale.ENGLISH)

    override fun getNavigationDrawerItemId(): Int = 6

    override fun getChildFragmentTag(): String = GIGS_FRAGMENT_TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the base onCreate already finished the activity, no fragment is added.
        if (isFinishing) return
        // After recreation the fragment manager may already hold the fragment under this tag; it
        // is reused instead of adding a second one.
        val gigsFragment = getFragmentWithTag(childFragmentTag) as? GigsFragment ?: GigsFragment()
        intent.getStringExtra("assetId")?.let { gigsFragment.handleAssetId(it) }
        // Runs after the fragment has been handed the id.
        clearAssetId()
        addFragment(gigsFragment, childFragmentTag)
    }
}
