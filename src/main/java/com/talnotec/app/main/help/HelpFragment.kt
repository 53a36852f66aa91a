/*
 * Shows the help screen: onCreateView inflates the view binding, fills in the app version and then
 * wires the click listeners. Five buttons each load a localized title and open a fixed web page
 * through openUrl, which passes both to presentChrome. The notifications button starts
 * HelpNotificationsActivity instead. Every listener reads the binding, so listeners can only be
 * set after inflation.
 */
package com.talnotec.app.main.help

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.databinding.FragmentHelpBinding
import com.talnotec.app.main.helpNotifications.HelpNotificationsActivity
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.presentChrome

class HelpFragment : Fragment() {

    /**
     * Declared lateinit, so reading it before onCreateView assigns it throws.
     */
    private lateinit var binding: FragmentHelpBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment system attaches the returned root view to the
        // container itself.
        binding = FragmentHelpBinding.inflate(inflater, container, false)
        binding.appVersion.text = Utils.getAppVersion(activity)
        // Called only after the binding is set, since every listener is attached to a view in the
        // binding.
        setUpListeners()
        return binding.root
    }

    private fun setUpListeners() {
        binding.helpTermsAndConditionsButton.setOnClickListener {
            setTermsAndConditionsButtonAction()
        }

        binding.helpPrivacyPolicyButton.setOnClickListener {
            setPrivacyPolicyButtonAction()
        }

        binding.helpFaqButton.setOnClickListener {
            setFaqButtonAction()
        }
        binding.helpAboutButton.setOnClickListener {
            setAboutButtonAction()
        }
        binding.helpContactUsButton.setOnClickListener {
            setContactUs()
        }

        binding.helpNotifications.setOnClickListener {
            openNotificationsHelper()
        }
    }

    private fun setTermsAndConditionsButtonAction() {
        val title = getString(R.string.help_terms_and_conditions)
        openUrl(title, "https://www.vendor.example/platform-user-agreement/")
    }

    private fun setPrivacyPolicyButtonAction() {
        val title = getString(R.string.privacy_policy)
        openUrl(title,"https://www.vendor.example/platform-privacy-policy/")
    }

    private fun setFaqButtonAction() {
        val title = getString(R.string.help_faqs)
        openUrl(title, "https://help.vendor.example/")
    }

    private fun setAboutButtonAction(){
        val title = getString(R.string.help_about)
        openUrl(title, "https://www.vendor.example/about/")
    }

    private fun setContactUs() {
        val title = getString(R.string.contact_us)
        openUrl(title, "https://help.vendor.example/")
    }

    /**
     * Single route for all five web-page buttons; the title is the localized string that each
     * caller loads.
     */
    private fun openUrl(title: String, url: String) {
        presentChrome(this, title, url)
    }

    /**
     * requireActivity throws if the fragment is not attached, so this relies on clicks arriving
     * while it is.
     */
    private fun openNotificationsHelper() {
        startActivity(
            Intent(
                requireActivity(),
                HelpNotificationsActivity::class.java,
            ),
        )
    }
}
