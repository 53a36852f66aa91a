/*
 * Entry screen that decides, after a one-second pause, whether to open the home wall or the
 * authentication pager. onCreate resets some shared state and calls checkUserHash, which picks one
 * of two launch methods. Each launch method waits in the lifecycle scope, starts the next activity
 * with a fade and finishes itself. Push or deep-link data on the launching intent is forwarded to
 * whichever screen opens.
 */
package com.talnotec.app.authentication.ui.splashscreen

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.dialogs.UpdateAppDialog
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.wallbase.WallBaseProvider
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.UserDetails
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/*
Here starts the app and it is determined whether the user is already signed in
or authentication screens are needed.
 */

class SplashScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // remember the current screen for crash reports
        PersistedPreferences.getInstance().persistString(this, "infoForFirebaseCrashes", "SplashScreen")

        // Reset to null on every launch, before either next screen is opened.
        WallBaseProvider.postsListHomeWall.postValue(null)

        actionBar?.hide()
        setContentView(R.layout.fragment_splash_screen)

        checkUserHash()

        UpdateAppDialog.messageShown = false
    }

    private fun checkUserHash() {
        // Both a non-empty stored hash and user details that have data are required; if either is
        // missing the user goes through authentication.
        if (!TextUtils.isEmpty(AccountCredentials.userHash) && UserDetails.getInstance().hasData()) {
            //start wall
            startWallActivity()
        } else {
            startAuthenticationActivity()
        }
    }

    // can be called from push notification or deeplink
    private fun createIntentFromIntentData(): Intent {
        val extras: Bundle? = intent.extras
        // Extras take precedence over data: an intent whose extras hold a "type" key and which
        // also carries a URI is forwarded with its extras only, and the URI is dropped.
        val hasNotificationExtras: Boolean = (extras != null && (extras.containsKey("type") || extras.containsKey("uri")))
        val startHomeWallActivity = Intent(this@SplashScreenActivity, HomeWallActivity::class.java)
        if (hasNotificationExtras) {
            startHomeWallActivity.putExtras(extras!!)
        } else if (intent.data != null) {
            startHomeWallActivity.setData(intent.data)
        }
        // start the home wall as a fresh task
        startHomeWallActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        return startHomeWallActivity
    }

    private fun startWallActivity() {
        // lifecycleScope cancels this coroutine when the activity is destroyed, so leaving during
        // the delay means no next screen is started.
        this.lifecycleScope.launch {
            delay(SPLASH_SCREEN_TIME.toLong())
            startActivity(createIntentFromIntentData())
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }
    }

    private fun startAuthenticationActivity() {
        this.lifecycleScope.launch {
            delay(SPLASH_SCREEN_TIME.toLong())
            val startAuthenticationActivity = Intent(this@SplashScreenActivity, ViewPagerActivity::class.java)
            if (intent.data != null) {
                startAuthenticationActivity.setData(intent.data)
            }
            startActivity(startAuthenticationActivity)
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    companion object {

        /**
         * Milliseconds, converted to Long for delay.
         */
        private const val SPLASH_SCREEN_TIME = 1000
    }


}
