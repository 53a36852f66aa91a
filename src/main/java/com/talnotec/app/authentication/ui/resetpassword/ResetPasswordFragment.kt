/*
 * Checks the e-mail locally, asks SignUpProviderImpl for a reset code, and on success advances the
 * pager to CODE_SENT. The send button stays disabled while a request runs; showError and the
 * success callback both enable it again, so the button is freed on success, on a request error and
 * on a lost connection.
 */
package com.talnotec.app.authentication.ui.resetpassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.authentication.managers.SlidingManager
import com.talnotec.app.authentication.ui.signup.SignUpProviderImpl
import com.talnotec.app.databinding.FragmentResetPasswordBinding
import com.talnotec.app.utility.Utils

/** Asks for the e-mail and requests the password-reset code (user/passwordReset). */
class ResetPasswordFragment : Fragment() {

    private lateinit var binding: FragmentResetPasswordBinding
    private lateinit var provider: SignUpProviderImpl

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentResetPasswordBinding.inflate(inflater, container, false)
        // Provider errors and local validation share showError, so both re-enable the button and
        // show the text.
        provider = SignUpProviderImpl { showError(it) }
        binding.sendCodeButton.setOnClickListener {
            val email = binding.emailText.text.toString().trim()
            if (!Utils.checkIfValidEmail(email)) {
                showError(getString(R.string.invalid_email))
                return@setOnClickListener
            }
            // Disabled until the request ends, so repeated taps do not send several requests.
            binding.sendCodeButton.isEnabled = false
            Utils.hideSoftInput(activity)
            provider.requestResetPasswordCode(email) {
                binding.sendCodeButton.isEnabled = true
                binding.errorText.text = ""
                (activity as? SlidingManager)?.slideToNextScreen()
            }
        }
        return binding.root
    }

    private fun showError(message: String) {
        binding.sendCodeButton.isEnabled = true
        binding.errorText.text = message
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the provider's subscriptions so a late answer does not touch a binding whose view
        // is gone.
        provider.unSubscribe()
    }
}
