/*
 * Completes sign-up from the e-mailed link: validates the names and password, sends them with the
 * link's code and e-mail, and hands the returned user hash to ViewPagerActivity.onSignUpCompleted,
 * which stores it and moves to the success page. An answer without a hash counts as a failure and
 * shows the server's msg.
 */
package com.talnotec.app.authentication.ui.signup.userdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.authentication.ui.signup.SignUpProviderImpl
import com.talnotec.app.databinding.FragmentSignUpUserDetailsBinding
import com.talnotec.app.utility.Utils

/** Sign-up from the e-mailed link: name and password → user/emailRegUser, then the success page. */
class SignUpUserDetailsFragment : Fragment() {

    private lateinit var binding: FragmentSignUpUserDetailsBinding
    private lateinit var provider: SignUpProviderImpl

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSignUpUserDetailsBinding.inflate(inflater, container, false)
        provider = SignUpProviderImpl { showError(it) }
        binding.signUpButton.setOnClickListener {
            val firstName = binding.firstNameText.text.toString().trim()
            val lastName = binding.lastNameText.text.toString().trim()
            val password = binding.passwordText.text.toString().trim()
            val pager = activity as? ViewPagerActivity
            when {
                // Both names need at least three characters after trimming: "Al" fails, "Ali"
                // passes. Only the first failing rule is shown.
                firstName.length < 3 -> showError(getString(R.string.first_name_min_length_3_chars_error))
                lastName.length < 3 -> showError(getString(R.string.last_name_min_length_3_chars_error))
                password.isEmpty() -> showError(getString(R.string.missing_value_error))
                else -> {
                    binding.signUpButton.isEnabled = false
                    Utils.hideSoftInput(activity)
                    // The password goes out as its MD5 hash; code and e-mail are empty strings
                    // outside ViewPagerActivity.
                    provider.signUp(pager?.code ?: "", firstName, lastName, Utils.md5Hash(password), pager?.email ?: "") {
                        val userHash = it.userHash
                        // A delivered answer can still lack a hash; then msg, or a generic message
                        // when msg is null, is shown and the button is enabled again.
                        if (userHash.isNullOrEmpty()) showError(it.msg ?: getString(R.string.something_went_wrong))
                        else pager?.onSignUpCompleted(userHash)
                    }
                }
            }
        }
        return binding.root
    }

    private fun showError(message: String) {
        binding.signUpButton.isEnabled = true
        binding.errorText.text = message
    }

    override fun onDestroyView() {
        super.onDestroyView()
        provider.unSubscribe()
    }
}
