/*
 * Routes an incoming Intent for a BaseActivity: a data URI is handled as a deep link on the app's
 * universal-links host, extras that look like a push notification are marked viewed and routed
 * through NavigationRouter, and an "album_id" extra opens an album screen. Consumed extras are
 * removed or cleared so that handling the same intent again does nothing.
 */
package com.talnotec.app.main.navigation

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.talnotec.app.R
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.notifications.NotificationMarker
import com.talnotec.app.utility.UserDetails

class IntentHandler {

    companion object {
        /**
         * The when takes only the first matching branch, so a data URI wins over any extras; a
         * bundle with an album_id key fails the push check below and so reaches the last branch.
         */
        fun handleIntentData(intent: Intent, activity: BaseActivity) {
            when {
                intent.data != null -> handleDeepLink(intent, activity)
                isPushNotificationData(intent.extras) -> {
                    handleNotification(intent.extras, activity)
                    // getExtras returns a copy, so the intent's own extras are replaced.
                    intent.replaceExtras(Bundle())
                }
                // A non-empty id is removed after navigating so the album is not opened twice; a
                // missing or empty id is stored back as an empty string.
                intent.hasExtra("album_id") -> intent.getStringExtra("album_id")?.let { id ->
                    if (id.isNotEmpty()) {
                        NavigationRouter.goToMusicAlbumActivity(id.toInt(), activity)
                        intent.removeExtra("album_id")
                    } else {
                        intent.putExtra("album_id", "")
                    }
                } ?: intent.putExtra("album_id", "")
            }
        }

        /**
         * The id is parsed with toIntOrNull, so a missing or non-numeric id skips marking while
         * the uri is still routed; marking also needs the activity to implement
         * NotificationMarker.
         */
        private fun handleNotification(extras: Bundle?, activity: BaseActivity) {
            val notificationUri = extras?.getString("uri")
            extras?.getString("id")?.toIntOrNull()?.let {
                if (activity is NotificationMarker)
                    activity.markNotificationAsViewed(it)
            }
            notificationUri?.let { NavigationRouter.routeTo(it, true, activity) }
        }

        private fun handleDeepLink(intent: Intent, activity: BaseActivity) {
            (activity as? HomeWallActivity)?.homeFeedFragment?.afterRefresh = false
            // Only reached from handleIntentData when intent.data is non-null.
            val url: String = intent.data!!.toString()
            // The host check ignores case and looks anywhere in the URL; any other URL is left
            // unhandled.
            if (url.contains(activity.resources.getString(R.string.universal_links_host), true)) {
                val uri = Uri.parse(url)
                when {
                    // This test runs on the whole lowercased URL, so "post" anywhere wins over the
                    // later cases; for a URL ending in /post/42 the last segment "42" opens
                    // comments, while an empty segment or "-1" does nothing.
                    url.lowercase().contains("post") -> {
                        val postId = uri.lastPathSegment
                        if (!TextUtils.isEmpty(postId) && !postId.equals("-1", true) && postId != null)
                            NavigationRouter.goToCommentsActivity(postId, activity)
                    }
                    // Authorization stays off while a logged-in user decides: Continue routes to
                    // logOut with the original URI only if logout() returns true, and Cancel or
                    // dismissing restores the flag and calls authorizeUser.
                    url.contains("password_reset") || url.contains("signup") -> {
                        activity.shouldAuthorizeUser = false
                        if (UserDetails.getInstance().isLoggedIn)
                            AlertDialog.Builder(activity).apply {
                                setTitle(R.string.logout_confirmation)
                                setPositiveButton(R.string.continue_button_text) { dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                    if (activity.logout()) {
                                        NavigationRouter.logOut(activity, intent.data)
                                    }
                                }
                                setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                    activity.shouldAuthorizeUser = true
                                    activity.authorizeUser()
                                }
                                // Back or a tap outside cancels like the Cancel button.
                                setOnCancelListener {
                                    activity.shouldAuthorizeUser = true
                                    activity.authorizeUser()
                                }
                                create().show()
                            }
                        else {
                            NavigationRouter.logOut(activity, intent.data)
                        }
                    }
                    // Unlike the post check, this match is case-sensitive.
                    url.contains("login") -> NavigationRouter.logIn(activity)
                }
            }
        }

        /**
         * Any non-null bundle without these four keys counts as notification data, including one
         * holding only unrelated keys.
         */
        private fun isPushNotificationData(extras: Bundle?) =
                extras != null && !(extras.containsKey("live_stream_ended") ||
                        extras.containsKey("open_fuzzy_screen") || extras.containsKey("postId") ||
                        extras.containsKey("album_id"))
    }
}
