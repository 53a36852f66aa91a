/*
 * Sets a new password from the reset link and then logs the user in, as two requests in sequence
 * through SetPassProvider. The code and e-mail come from ViewPagerActivity, which read them from
 * the link; the password is sent as its MD5 hash. When the change succeeds, the returned user hash
 * is stored before login runs, and a successful login stores the user details and leaves for the
 * splash screen.
 */
package com.talnotec.app.authentication.ui.resetpassword.setNewPass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.managers.RegisterManager
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.authentication.PasswordResetSetResponse
import com.talnotec.app.databinding.FragmentSetNewPasswordBinding
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.Utils

/** From the password-reset link: sets the new password, then logs the user in. */
class SetNewPasswordFragment : Fragment(), SetPassPresenter {

    private lateinit var binding: FragmentSetNewPasswordBinding
    private lateinit var provider: SetPassProvider

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSetNewPasswordBinding.inflate(inflater, container, false)
        provider = SetPassProviderImpl(this)
        binding.setPasswordButton.setOnClickListener {
            val password = binding.passwordText.text.toString().trim()
            // Outside ViewPagerActivity the code and e-mail fall back to empty strings.
            val pager = activity as? ViewPagerActivity
            if (password.isEmpty()) {
                onError(getString(R.string.missing_value_error))
                return@setOnClickListener
            }
            binding.setPasswordButton.isEnabled = false
            Utils.hideSoftInput(activity)
            // The provider receives the MD5 hash from Utils.md5Hash, not the typed password.
            provider.setNewPassword(pager?.code ?: "", Utils.md5Hash(password), pager?.email ?: "", "YOUR_API_KEY")
        }
        return binding.root
    }

    override fun onChangePasswordCompleted(passwordResetSetResponse: PasswordResetSetResponse) {
        // Stored before login() is called, so the hash is in place for the login that follows.
        AccountCredentials.persistUserHash(requireActivity(), passwordResetSetResponse.userHash)
        provider.login()
    }

    override fun onAuthenticationCompleted(authorizationResponse: AuthorizationResponse) {
        PersistedPreferences.getInstance().persistUserDetails(activity, authorizationResponse)
        (activity as? RegisterManager)?.goToSplashScreenActivity(true)
    }

    override fun onError(errorMessage: String) {
        // Re-enables the button for every failure, whether local validation or either request.
        binding.setPasswordButton.isEnabled = true
        binding.errorText.text = errorMessage
    }

    override fun onDestroyView() {
        super.onDestroyView()
        provider.unSubscribe()
    }
}
