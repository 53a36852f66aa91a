/*
 * Shows the email login screen and drives a two-step sign-in. It checks the trimmed input, hashes
 * the password and passes both to the presenter. On success it stores the user hash and then asks
 * for authorisation. When that succeeds, it saves the user details and opens the splash activity.
 * The host activity must also act as RegisterManager and SlidingManager. Errors appear in a styled
 * error view that any edit to either field hides again.
 */
package com.talnotec.app.authentication.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.managers.RegisterManager
import com.talnotec.app.authentication.managers.SlidingManager
import com.talnotec.app.common.Platforms
import com.talnotec.app.data.models.response.authentication.AuthenticationResponseContent
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.databinding.FragmentLoginWithEmailBinding
import com.talnotec.app.dialogs.LoadingAlertDialog
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import kotlin.jvm.JvmStatic

class LoginWithEmailFragment : Fragment(), EmailFragmentView {
  /**
   * Set in onCreateView, so any code that uses it before then fails with an uninitialised-property
   * error.
   */
  private lateinit var binding: FragmentLoginWithEmailBinding
  private var registerManager: RegisterManager? = null
  private var mEmailFragmentPresenter: EmailFragmentPresenter? = null
  private var slidingManager: SlidingManager? = null
  private var loadingAlertDialog: LoadingAlertDialog?= null

  fun setRegisterManager(registerManager: RegisterManager?) {
    this.registerManager = registerManager
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The presenter gets this fragment as its view, and its callbacks come back through the
    // EmailFragmentView overrides below.
    mEmailFragmentPresenter = EmailFragmentPresenterImpl(this)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    binding= FragmentLoginWithEmailBinding.inflate(inflater, container, false)
    loadingAlertDialog = LoadingAlertDialog(activity)

    Utils.setupUI(binding.root, activity)
    // Both casts throw ClassCastException if the host activity does not implement these
    // interfaces; they are null only when the fragment is detached.
    setRegisterManager(activity as RegisterManager?)
    slidingManager = activity as SlidingManager?
    setEditTextOnChangedListener(binding.emailText)
    setEditTextOnChangedListener(binding.passwordText)
    binding.logInButton.setOnClickListener {
      // The predicate trims spaces and all control characters, not only whitespace, from both
      // ends.
      val enterEmail: String = binding.emailText.text.toString().trim { it <= ' ' }
      val enterPassword: String = binding.passwordText.text.toString().trim { it <= ' ' }

      if (haveValidCredentials(enterEmail, enterPassword)) {
        // Disabled so repeated taps cannot start duplicate logins; onEmailLoginCompleted and
        // onEmailLoginError turn it back on.
        binding.logInButton.isEnabled = false
        Utils.hideSoftInput(activity)
        // Only the hash of the password is passed on, so the raw text never reaches the presenter
        // or the network layer.
        val secretText = Utils.md5Hash(enterPassword)
        mEmailFragmentPresenter?.emailLogin(enterEmail, secretText, Platforms.EMAIL.getPlatform(), "YOUR_API_KEY")
      }
    }

    binding.forgotPasswordButton.setOnClickListener {
      slidingManager?.addResetPasswordFragments()
      slidingManager?.slideToNextScreen()
    }
    return binding.root
  }

  /**
   * The checks run in order: empty email, then email format, then empty password. Only the first
   * failure is marked on its field, and the method returns false.
   */
  private fun haveValidCredentials(email: String?, password: String?): Boolean {
    if (TextUtils.isEmpty(email)) {
      Utils.setErrorToEditText(binding.emailText, getString(R.string.missing_value_error))
      return false
    }
    if (!Utils.checkIfValidEmail(email)) {
      Utils.setErrorToEditText(binding.emailText, getString(R.string.invalid_email))
      return false
    }

    // The email is stored before the password is checked, so an empty password still leaves the
    // typed email in UserDetails.
    UserDetails.getInstance().setUserEmail(email)

    if (TextUtils.isEmpty(password)) {
      Utils.setErrorToEditText(binding.passwordText, getString(R.string.missing_value_error))
      return false
    }
    return true
  }

  /**
   * Attaches a watcher that hides the error view after every edit. A null field is skipped.
   */
  private fun setEditTextOnChangedListener(editText: EditText?) {
    if (editText == null) return
    editText.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
      override fun afterTextChanged(s: Editable) {
        configureErrorView(View.GONE, "")
      }
    })
  }

  override fun onEmailLoginCompleted(authenticationResponseContent: AuthenticationResponseContent) {
    binding.logInButton.isEnabled = true
    // The hash must be saved before authorise runs, because authorisation is the second step and
    // follows a successful login.
    AccountCredentials.persistUserHash(requireActivity(),authenticationResponseContent.userHash)
    mEmailFragmentPresenter?.authorise()
  }

  override fun onEmailLoginError(errorMessage: String, uuid: String) {
    binding.logInButton.isEnabled = true
    configureErrorView(View.VISIBLE, errorMessage)
  }

  /**
   * A message containing a blank line is split by character counts from its end. For a
   * 100-character message, 0–75 is drawn at 1.07× size, 75–77 at 0.5×, and 77–100 at 0.87×. Red
   * covers 0–77 and light red covers 77–100. A multi-part message shorter than 25 characters gives
   * negative offsets, so setSpan throws and the catch shows the plain text.
   */
  private fun configureErrorView(errorTextVisibility: Int, errorMessage: String) {
    try {
      if (errorMessage.contains("\n\n")) {
        val mySpannable: Spannable = SpannableStringBuilder(errorMessage)
        mySpannable.setSpan(
                      RelativeSizeSpan(1.07f),
                        0,
                    errorMessage.length - 25,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mySpannable.setSpan(
                    RelativeSizeSpan(.5f),
                        errorMessage.length - 25,
                    errorMessage.length - 23,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mySpannable.setSpan(
                    RelativeSizeSpan(.87f),
                        errorMessage.length - 23,
                    errorMessage.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mySpannable.setSpan(ForegroundColorSpan(requireContext().resources.getColor(R.color.redColor)),
                    0,
                    errorMessage.length - 23,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mySpannable.setSpan(ForegroundColorSpan(requireContext().resources.getColor(R.color.redColorLight)),
                    errorMessage.length - 23,
                    errorMessage.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.errorLayout.errorTextView.text = mySpannable
      } else {
        // A single-part message is drawn wholly in red at 1.07× size.
        val mySpannable: Spannable = SpannableStringBuilder(errorMessage)
        mySpannable.setSpan(ForegroundColorSpan(requireContext().resources.getColor(R.color.redColor)),
                0,
                errorMessage.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mySpannable.setSpan(RelativeSizeSpan(1.07f),
                0,
                errorMessage.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.errorLayout.errorTextView.text = mySpannable
      }
    } catch (e: java.lang.Exception) {
      Log.e("Exception spannable", e.toString())
      binding.errorLayout.errorTextView.text = errorMessage
    }
    // Visibility is set after the text on every path, including the fallback, so the icon and text
    // always appear and hide together.
    binding.errorLayout.errorTextView.setVisibility(errorTextVisibility)
    binding.errorLayout.errorIconView.setVisibility(errorTextVisibility)
  }

  override fun onAuthoriseCompleted(authorizationResponse: AuthorizationResponse) {
    // The details are saved before moving on, so the splash activity can read them.
    PersistedPreferences.getInstance().persistUserDetails(activity, authorizationResponse)
    registerManager?.goToSplashScreenActivity(true)
  }

  override fun onAuthoriseError(errorMessage: String) {
    // The login button was already re-enabled in onEmailLoginCompleted, so the user can retry from
    // here.
    configureErrorView(View.VISIBLE, errorMessage)
  }

  override fun showLoading() {
    loadingAlertDialog?.showDialog()
  }

  override fun hideLoading() {
    loadingAlertDialog?.cancel()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Tied to the view's lifetime rather than the fragment's, so pending results are not delivered
    // to a view that has been torn down.
    mEmailFragmentPresenter?.unSubscribe()
  }

  companion object {
    @JvmStatic
    fun newInstance(): LoginWithEmailFragment {
      return LoginWithEmailFragment()
    }
  }
}
