/*
 * Builds the settings pager: a tab layout over a ViewPager2 whose pages come from
 * SettingsPagerAdapter, with the profile page first and coins and subscription pages added by
 * flags. The flags go from newInstance arguments into fields in onCreate. onViewCreated then uses
 * them to build the title list and adapter, attach the tabs, and, once resumed, jump to the wallet
 * or subscription page. The activity reaches pages through profileFragment and getWalletFragment,
 * which return null until the adapter exists. In debug builds a label shows user and device
 * details and copies them when tapped.
 */
package com.talnotec.app.main.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.getSystemService
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.databinding.FragmentSettingsPagerBinding
import com.talnotec.app.isDebug
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.settings.wallet.WalletFragment
import com.talnotec.app.utility.UserDetails
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.util.Locale

class SettingsPagerFragment : Fragment() {

    private var settingsPagerAdapter: SettingsPagerAdapter? = null
    private var hasInApp: Boolean = false
    private var showWallet: Boolean = false
    private var showSubscription: Boolean = false
    /**
     * Read once when the fragment object is constructed; a null environment means no subscription
     * tab.
     */
    private var hasSubscriptions =
        LiveStreamManager.appEnvironment?.hasSubscriptions ?: false

    /**
     * Titles by page position. The mediator indexes this list, so it must list the same pages, in
     * the same order, as the adapter, which gets the same two flags.
     */
    private val tabTitles = mutableListOf("PROFILE")

    private lateinit var binding: FragmentSettingsPagerBinding

    companion object {
        @JvmStatic
        fun newInstance(
            showWallet: Boolean,
            hasInApp: Boolean,
            showSubscription: Boolean
        ): SettingsPagerFragment =
            SettingsPagerFragment().apply {
                arguments = Bundle().apply {
                    // This key must match the one read back in onCreate.
                    putBoolean("HAS_INAPP", hasInApp)
                    putBoolean(SettingsActivity.ARG_SHOW_WALLET, showWallet)
                    putBoolean(SettingsActivity.ARG_SHOW_SUBSCRIPTION, showSubscription)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments leave all three flags false, and a missing key also reads as false.
        arguments?.let {
            hasInApp =
                it.getBoolean("HAS_INAPP")
            showWallet = it.getBoolean(SettingsActivity.ARG_SHOW_WALLET)
            showSubscription = it.getBoolean(SettingsActivity.ARG_SHOW_SUBSCRIPTION)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSettingsPagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Example: hasInApp true and hasSubscriptions false give the titles PROFILE and COINS.
        if (hasInApp) {
            tabTitles.add("COINS")
        }

        if (hasSubscriptions) {
            tabTitles.add("SUBSCRIPTION")
        }

        settingsPagerAdapter = SettingsPagerAdapter(hasInApp, hasSubscriptions, requireActivity())

        binding.settingsViewPager.apply {
            offscreenPageLimit = 2
            adapter = settingsPagerAdapter
        }

        // The mediator takes each tab's text from tabTitles by position and keeps the selected tab
        // and the current page in step.
        TabLayoutMediator(binding.settingsTabLayout, binding.settingsViewPager) { tab, tabPosition ->
            tab.text = tabTitles[tabPosition]
        }.attach()

        // Selecting a tab also scrolls the pager to that page smoothly.
        binding.settingsTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val position = tab?.position ?: return
                binding.settingsViewPager.setCurrentItem(position, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // Tabs are hidden when the adapter has at most one page; a null adapter counts as zero.
        binding.settingsTabLayout.isVisible = (settingsPagerAdapter?.itemCount ?: 0) > 1

        if (isDebug) setupDebugLabel()
        else binding.settingsDebugTextView.visibility = View.GONE

        // The initial jump waits until the fragment is resumed. The wallet wins when both flags
        // are set, and a null adapter falls back to page 0.
        lifecycleScope.launchWhenResumed {
            when {
                showWallet -> {
                    binding.settingsViewPager.setCurrentItem(
                        settingsPagerAdapter?.walletIndex ?: 0
                    )
                }
                showSubscription -> {
                    binding.settingsViewPager.setCurrentItem(
                        settingsPagerAdapter?.subscriptionIndex ?: 0
                    )
                }
            }
        }
    }

    /**
     * Needs the view to exist, because binding is lateinit and is only set in onCreateView.
     */
    fun setSelectedTab(index: Int) {
        binding.settingsViewPager.setCurrentItem(index)
    }

    /**
     * Assumes the profile page sits at position 0. Returns null before the adapter is built or
     * when that page is not a SettingsFragment.
     */
    val profileFragment: SettingsFragment?
        get() = settingsPagerAdapter?.getFragment(0) as? SettingsFragment

    /**
     * Without a wallet index it looks at position 0, and the cast turns that page into null unless
     * it is a WalletFragment.
     */
    fun getWalletFragment(): WalletFragment? {
        return settingsPagerAdapter?.getFragment(
            settingsPagerAdapter?.walletIndex ?: 0
        ) as? WalletFragment
    }

    private fun setupDebugLabel() {
        // One tap copies the label text as plain text and hides the label. With no context the
        // copy and toast are skipped, but the label is still hidden.
        binding.settingsDebugTextView.setOnClickListener {
            val debugMessage = binding.settingsDebugTextView.text.toString()

            context?.apply {
                val clipboard = getSystemService<ClipboardManager>()
                val clip = ClipData.newPlainText("Debug Information", debugMessage)

                clipboard?.setPrimaryClip(clip)

                Toast.makeText(this, "Debug information copied to clipboard!", Toast.LENGTH_SHORT)
                    .show()
            }

            it.visibility = View.GONE
        }

        binding.settingsDebugTextView.apply {
            // trimIndent removes the shared indentation, so each line starts flush. A null id or
            // username prints as the text null.
            text = """
                Debug Information:
                userId: `${UserDetails.getInstance().id ?: "null"}`
                userHash: `${AccountCredentials.getUserHash()}`
                username: `${UserDetails.getInstance().username ?: "null"}`
                API URL: `https://api.app.example/v1.3/`
                App Version: ${getAppVersion()}
                Device: ${getDeviceName()} | ${getAndroidVersion()}
            """.trimIndent()

            visibility = View.VISIBLE
        }
    }

    /**
     * With no version name the name becomes "Error" and the code 0. A failed package lookup keeps
     * the initial name and zero code and logs the exception. Both values are formatted through
     * R.string.version.
     */
    private fun getAppVersion(): String {
        var versionName = "Version Name not found"
        var versionCode: Long = 0
        try {
            versionName =
                activity?.packageManager?.getPackageInfo(activity?.packageName ?: "", 0)?.versionName
                    ?: "Error"
            // From API 28 the long version code is used; older releases widen the int code to
            // Long.
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                activity?.packageManager?.getPackageInfo(activity?.packageName ?: "", 0)
                    ?.longVersionCode ?: 0
            } else {
                activity?.packageManager?.getPackageInfo(activity?.packageName ?: "", 0)?.versionCode
                    ?.toLong() ?: 0
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(
                "SettingsFragment",
                "Exception Version Name. ",
                e
            )
        }
        return getString(R.string.version, versionName, versionCode.toString())
    }

    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL

        // The manufacturer is not repeated when the model already starts with it, ignoring case.
        // Example: manufacturer "acme" with model "Acme X1" gives "Acme X1", and with model "X1"
        // gives "Acme X1".
        return if (model.lowercase(Locale.getDefault()).startsWith(manufacturer.lowercase(Locale.getDefault()))) {
            capitalize(model)
        } else capitalize(manufacturer) + " " + model
    }

    /**
     * Uppercases only the first character, so "phone" becomes "Phone". Null or empty input gives
     * an empty string.
     */
    private fun capitalize(str: String?): String {
        if (str.isNullOrEmpty()) return ""

        val first = str[0]

        return if (Character.isUpperCase(first)) str
        else Character.toUpperCase(first) + str.substring(1)
    }

    /**
     * Sends a broadcast with the action "subscriptions_received" and no extras, which reaches
     * receivers registered for that action.
     */
    fun notifySubscriptionFragment() {
        val intent = Intent().apply {
            action = "subscriptions_received"
        }
        requireActivity().sendBroadcast(intent)
    }

    /**
     * Example output: "Android SDK: 33 (aOS 13)".
     */
    private fun getAndroidVersion(): String {
        return "Android SDK: ${Build.VERSION.SDK_INT} (aOS ${Build.VERSION.RELEASE})"
    }
}
