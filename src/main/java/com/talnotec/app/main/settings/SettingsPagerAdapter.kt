package com.talnotec.app.main.settings

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnotec.app.main.settings.wallet.WalletFragment
import com.talnotec.app.main.subscriptions.SubscriptionFragment

/**
 * Settings pages in order: profile, coins (with in-app purchases), subscription (when the app
 * has subscriptions).
 */
class SettingsPagerAdapter(
    hasInApp: Boolean,
    hasSubscriptions: Boolean,
    private val activity: FragmentActivity
) : FragmentStateAdapter(activity) {

    val walletIndex: Int? = if (hasInApp) 1 else null
    val subscriptionIndex: Int? = if (hasSubscriptions) (walletIndex ?: 0) + 1 else null

    override fun getItemCount(): Int = 1 + (if (walletIndex != null) 1 else 0) + (if (subscriptionIndex != null) 1 else 0)

    override fun createFragment(position: Int): Fragment = when (position) {
        walletIndex -> WalletFragment.newInstance()
        subscriptionIndex -> SubscriptionFragment()
        else -> SettingsFragment.newInstance()
    }

    /** The page at position once created; FragmentStateAdapter tags its fragments "f" + item id. */
    fun getFragment(position: Int): Fragment? =
        activity.supportFragmentManager.findFragmentByTag("f" + getItemId(position))
}
