/*
 * Collects the e-mail, plus an invitation code when the server's invitation mode is on, and
 * registers it through SignUpProviderImpl before advancing to CODE_SENT. Invitation mode is asked
 * for as soon as the view is created and decides whether the code field shows; that visibility
 * then decides whether an empty code blocks the request.
 */
package com.talnotec.app.authentication.ui.signup.emailvalidation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.authentication.managers.SlidingManager
import com.talnotec.app.authentication.ui.signup.SignUpProviderImpl
import com.talnotec.app.databinding.FragmentSignUpEmailValidationBinding
import com.talnotec.app.utility.Utils

/** Sign-up, first page: the e-mail (and an invitation code in invitation mode) → user/emailReg. */
class SignUpEmailValidationFragment : Fragment() {

    private lateinit var binding: FragmentSignUpEmailValidationBinding
    private lateinit var provider: SignUpProviderImpl

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSignUpEmailValidationBinding.inflate(inflater, container, false)
        provider = SignUpProviderImpl { showError(it) }
        // Until this answer arrives, the field keeps the visibility set in its layout, which the
        // continue check reads.
        provider.invitationMode { binding.invitationCodeText.visibility = if (it) View.VISIBLE else View.GONE }
        binding.continueButton.setOnClickListener {
            val email = binding.emailText.text.toString().trim()
            val invitationCode = binding.invitationCodeText.text.toString().trim()
            // Checked in order: a bad e-mail is reported before a missing code, and only a passing
            // form disables the button and sends.
            when {
                !Utils.checkIfValidEmail(email) -> showError(getString(R.string.invalid_email))
                binding.invitationCodeText.visibility == View.VISIBLE && invitationCode.isEmpty() ->
                    showError(getString(R.string.missing_value_error))
                else -> {
                    binding.continueButton.isEnabled = false
                    Utils.hideSoftInput(activity)
                    provider.registerEmail(email, invitationCode) {
                        // Success clears any earlier error before the pager moves on.
                        binding.continueButton.isEnabled = true
                        binding.errorText.text = ""
                        (activity as? SlidingManager)?.slideToNextScreen()
                    }
                }
            }
        }
        return binding.root
    }

    private fun showError(message: String) {
        binding.continueButton.isEnabled = true
        binding.errorText.text = message
    }

    override fun onDestroyView() {
        super.onDestroyView()
        provider.unSubscribe()
    }
}
