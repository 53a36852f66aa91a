/*
 * Hosts SubscriptionFragment inside the shared BaseActivity shell and hands this screen to
 * WalletManager when billing starts.
 */
package com.talnotec.app.main.subscriptions

import android.os.Bundle

import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.managers.WalletManager

class SubscriptionActivity : BaseActivity() {

    override fun getChildFragmentTag(): String = SUBSCRIPTION_FRAGMENT_TAG

    override fun getNavigationDrawerItemId(): Int = 0

    override fun getToolbarTitle(): String = resources.getString(R.string.subscription)

    /**
     * Left empty, so this screen adds no back-press handling of its own.
     */
    override fun onBackPressedInternal() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment under the same tag the base class obtains from getChildFragmentTag.
        addFragment(SubscriptionFragment(), getChildFragmentTag())
    }

    override fun initializeBillingLibrary() {
        super.initializeBillingLibrary()
        // The presenter is set before the billing helper starts.
        WalletManager.presenter = this
        // Runs only after the base billing setup has finished.
        WalletManager.initBillingHelper(this, purchaseProductCallback, false)
    }

    override fun authorizeUser() {
        // Base authorization runs only when shouldAuthorizeUser is true; otherwise the call does
        // nothing.
        if (shouldAuthorizeUser) {
            super.authorizeUser()
        }
    }
}
