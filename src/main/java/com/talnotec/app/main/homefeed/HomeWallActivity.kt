/*
 * Hosts the home wall screen and routes the intents that open it. On creation it updates a
 * crash-breadcrumb string. For a signed-in user it also adds the home feed fragment, subscribes
 * once to push messages, and either opens comments for an "assetId" extra or passes the intent to
 * IntentHandler. onNewIntent applies the same routing to later intents. On destruction it resets
 * shared LiveData holders and the breadcrumb, so the next instance starts fresh. Marking
 * notifications as viewed goes through a provider that is created only for signed-in users.
 */
package com.talnotec.app.main.homefeed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.fcm.FCMMain
import com.talnotec.app.main.comments.CommentsActivity
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.navigation.IntentHandler
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.notifications.NotificationMarker
import com.talnotec.app.main.notifications.NotificationsProvider
import com.talnotec.app.main.wallbase.WallBaseProvider
import com.talnotec.app.notifications.NotificationsProviderImpl
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.google.firebase.messaging.FirebaseMessaging

import java.util.Locale

class HomeWallActivity : BaseActivity(), NotificationMarker {
    override fun getNavigationDrawerItemId(): Int = 0
    override fun getChildFragmentTag(): String = HOME_FEED_FRAGMENT_TAG
    /**
     * Reuses the fragment found under the tag when it is a HomeWallFragment and otherwise builds a
     * new one; the lazy value is fixed on first access.
     */
    internal val homeFeedFragment by lazy { getFragmentWithTag(HOME_FEED_FRAGMENT_TAG) as? HomeWallFragment ?: HomeWallFragment() }
    /**
     * The LiveData holders are shared beyond this activity and are cleared so a later instance
     * starts without stale posts or counts. postValue applies them asynchronously; the wall lists
     * are cleared at once, so an instance made anew (rotation) gets no old page replayed.
     */
    override fun onDestroy() {
        LiveStreamManager.pauseCountdownIfNeeded(null)
        super.onDestroy()
        WallBaseProvider.postsListHomeWall.value = null
        WallBaseProvider.postsListFanWall.value = null
        WallBaseProvider.postsListPremiumWall.value = null
        CommentsActivity.homeCommentsLikedHeart.postValue(null)
        CommentsActivity.homeLastCommentTimestamp.postValue(null)
        CommentsActivity.homeNumberOfViews.postValue(null)
        CommentsActivity.homeCommentsLikesNumber.postValue(null)
        CommentsActivity.homeCommentsNumber.postValue(null)
        CommentsActivity.fanCommentsLikedHeart.postValue(null)
        CommentsActivity.fanCommentsLikesNumber.postValue(null)
        CommentsActivity.fanLastCommentTimestamp.postValue(null)
        CommentsActivity.fanNumberOfViews.postValue(null)
        CommentsActivity.fanCommentsNumber.postValue(null)
        CommentsActivity.homeSelectedPostId.postValue("")
        CommentsActivity.fanSelectedPostId.postValue("")
        buttonShareUri.postValue(null)
        LiveStreamManager.appEnvironment = null

        // Resets the breadcrumb that onCreate reads; only a stored value of exactly "SplashScreen"
        // gets extended there.
        PersistedPreferences.getInstance().persistString(
            this,
            "infoForFirebaseCrashes",
            "")

    }

    /**
     * Assigned only in onCreate when the user hash is non-empty; markNotificationAsViewed must not
     * run before that, because reading an unassigned lateinit throws.
     */
    private lateinit var notificationsProvider: NotificationsProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var infoString = PersistedPreferences.getInstance()
            .getStringValue(this, "infoForFirebaseCrashes", "start")

        // Example: "SplashScreen" becomes "SplashScreen -> HomeWall"; any other value, including
        // the "start" default, is written back unchanged.
        if (infoString == "SplashScreen") {
            infoString += " -> HomeWall"
        }

        PersistedPreferences.getInstance().persistString(
            this,
            "infoForFirebaseCrashes",
            infoString
        )

        shouldAuthorizeUser = true
        shouldFetchAppEnvironment = true
        shouldShowLocationService = true

        // Everything that needs a signed-in user is gated on a non-empty user hash; without one,
        // no fragment is added and the intent is not routed.
        if (!TextUtils.isEmpty(AccountCredentials.getUserHash())) {
            notificationsProvider = NotificationsProviderImpl()

            addFragment(homeFeedFragment, childFragmentTag)

            val isPushNotificationEnabled = PersistedPreferences.getInstance()
                .getBooleanValue(this, "push_notification_enabled", false)

            // The flag is stored before the token arrives, so this runs once per stored flag
            // whether or not token registration succeeds.
            if (!isPushNotificationEnabled) {
                subscribeToPushNotifications()
            }

            val assetID = intent.getStringExtra("assetId")
            if (assetID != null) {
                homeFeedFragment.afterRefresh = false
                handleAssetId(assetID)
                // Removing the extra keeps a later pass over the same intent from opening the
                // comments screen again.
                intent?.removeExtra("assetId")
            } else {
                IntentHandler.handleIntentData(intent, this)
            }
        }
        TalnoTecApp.getInstance().isLoginUriUsed = false
    }

    private fun handleAssetId(id: String) {
        NavigationRouter.goToCommentsActivity(id, this, false)

    }

    override fun onNewIntent(intent: Intent?) {
        if (intent != null) {
            val assetID = intent.getStringExtra("assetId")
            if (assetID != null) {
                homeFeedFragment.afterRefresh = false
                handleAssetId(assetID)
                intent.removeExtra("assetId")
            } else {
                IntentHandler.handleIntentData(intent, this)
                // Non-asset intents also null the three wall lists via postValue, so observers see
                // null after the intent is handled; the asset path leaves the lists as they are.
                WallBaseProvider.postsListHomeWall.postValue(null)
                WallBaseProvider.postsListFanWall.postValue(null)
                WallBaseProvider.postsListPremiumWall.postValue(null)
            }
        }
        super.onNewIntent(intent)
    }

    private fun subscribeToPushNotifications() {
        PersistedPreferences.getInstance().persistBoolean(
            this,
            "push_notification_enabled",
            true
        )

        FirebaseMessaging.getInstance().token
            .addOnCompleteListener {
                // A failed token request ends here without registering, and a null result is
                // skipped by the let below.
                if (!it.isSuccessful) {
                    return@addOnCompleteListener
                }
                val token = it.result
                token?.let { FCMMain(this).sendRegistrationToServer(it) }
            }
    }

    /**
     * Locale.ENGLISH keeps the uppercasing independent of the device locale, for example avoiding
     * the Turkish dotted capital I.
     */
    override fun getToolbarTitle(): String = resources.getString(R.string.item_home).uppercase(Locale.ENGLISH)

    override fun onIconClick() {
        homeFeedFragment.scrollToTop()
    }

    override fun markNotificationAsViewed(id: Int) {
        // Passes null as the second argument; this needs the signed-in setup from onCreate to have
        // run.
        notificationsProvider.viewNotification(id,null)
    }
}
