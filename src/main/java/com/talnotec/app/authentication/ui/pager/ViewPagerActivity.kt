/*
 * Hosts the authentication pages in a ViewPager2 with swiping off, so pages change only from code:
 * fragments call SlidingManager and RegisterManager, and back presses and errors move the pager.
 * Each flow swaps the page list for LOGIN followed by its own pages. The e-mail and code read from
 * the launching link or extras stay on the activity for the sign-up and set-password pages to
 * read. Successful sign-up and password reset both end in goToSplashScreenActivity with a cleared
 * task.
 */
package com.talnotec.app.authentication.ui.pager

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.managers.RegisterManager
import com.talnotec.app.authentication.managers.SlidingManager
import com.talnotec.app.authentication.ui.pager.AuthPagerAdapter.Page
import com.talnotec.app.authentication.ui.splashscreen.SplashScreenActivity
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.databinding.ActivityViewPagerBinding
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.sharedpreferences.PersistedPreferences
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The authentication pager: login first; forgot password and sign-up add their pages. A
 * password-reset or sign-up link (data URI with email and code) opens the page it is for.
 */
class ViewPagerActivity : AppCompatActivity(), SlidingManager, RegisterManager, ViewPagerPresenter {

    private lateinit var binding: ActivityViewPagerBinding
    private lateinit var pagerAdapter: AuthPagerAdapter
    private val viewPagerProvider: ViewPagerProvider by lazy { ViewPagerProviderImpl(this) }
    var email: String? = null
    var code: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityViewPagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pagerAdapter = AuthPagerAdapter(this)
        binding.viewPager.adapter = pagerAdapter
        // With swiping off, pages change only through slideToNextScreen, onError and back presses.
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The sign-up button shows only at index 0, which is LOGIN in every list this
                // activity sets.
                binding.signUpButton.visibility = if (position == 0) View.VISIBLE else View.GONE
            }
        })
        binding.signUpButton.setOnClickListener {
            // Replaces any reset-password list with the sign-up pages, then moves to SIGN_UP_EMAIL
            // at index 1.
            showPages(listOf(Page.LOGIN, Page.SIGN_UP_EMAIL, Page.CODE_SENT))
            slideToNextScreen()
        }
        val data = intent.data
        // Link query parameters win over intent extras; each stays null when neither is present.
        email = data?.getQueryParameter("email") ?: intent.getStringExtra("email")
        code = data?.getQueryParameter("code") ?: intent.getStringExtra("code")
        val path = data?.path ?: ""
        // Example: a link whose path contains signup gives LOGIN, SIGN_UP_DETAILS,
        // SIGN_UP_SUCCESS, and the check below opens index 1; with no matching path the list stays
        // LOGIN alone and the pager stays on it.
        when {
            path.contains("password_reset") -> showPages(listOf(Page.LOGIN, Page.SET_PASSWORD))
            path.contains("signup") -> showPages(listOf(Page.LOGIN, Page.SIGN_UP_DETAILS, Page.SIGN_UP_SUCCESS))
        }
        if (pagerAdapter.itemCount > 1) binding.viewPager.setCurrentItem(1, false)
    }

    private fun showPages(pages: List<Page>) {
        // Skips an equal list, so notifyDataSetChanged does not refresh pages that are unchanged.
        if (pagerAdapter.pages != pages) pagerAdapter.pages = pages
    }

    /** Next page; from the last page back to the login page. */
    override fun slideToNextScreen() {
        val next = binding.viewPager.currentItem + 1
        // Example: with three pages, from index 2 next is 3, which is not below 3, so the pager
        // goes back to 0.
        binding.viewPager.currentItem = if (next < pagerAdapter.itemCount) next else 0
    }

    override fun addResetPasswordFragments() {
        showPages(listOf(Page.LOGIN, Page.RESET_PASSWORD, Page.CODE_SENT))
    }

    /** Sign-up sent: the user hash is kept, the success page shows, then the user is authorised. */
    fun onSignUpCompleted(userHash: String) {
        // Stored before authorise() is called, so the hash is in place for the request that
        // follows.
        AccountCredentials.persistUserHash(this, userHash)
        slideToNextScreen()
        viewPagerProvider.authorise()
    }

    override fun onAuthorisationCompleted(authorizationResponse: AuthorizationResponse) {
        PersistedPreferences.getInstance().persistUserDetails(this, authorizationResponse)
        // The success page stays visible for SUCCESS_PAGE_TIME, 1.5 s, before the splash opens;
        // lifecycleScope cancels the wait if the activity is destroyed first.
        lifecycleScope.launch {
            delay(SUCCESS_PAGE_TIME)
            goToSplashScreenActivity(true)
        }
    }

    override fun onError(errorMessage: String) {
        ErrorDialog.newInstance(this).displayError(errorMessage)
        // Any error returns to LOGIN, whichever flow was running.
        binding.viewPager.currentItem = 0
    }

    override fun goToSplashScreenActivity(clearTask: Boolean) {
        val intent = Intent(this, SplashScreenActivity::class.java)
        // Clearing the task removes this activity and anything beneath it, so back from the splash
        // cannot return to these pages.
        if (clearTask) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back steps one page to the left; only on index 0 does it leave the activity.
        if (binding.viewPager.currentItem > 0) binding.viewPager.currentItem -= 1 else super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending authorisation so its result does not reach a destroyed activity.
        viewPagerProvider.unSubscribe()
    }

    companion object {
        private const val SUCCESS_PAGE_TIME = 1500L
    }
}
