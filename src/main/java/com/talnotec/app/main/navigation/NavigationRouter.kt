/*
 * Turns navigation requests and URI strings into Activity launches, browser openings or logout
 * flows. Most helpers build an Intent, copy extras into it and start it from the given activity or
 * context. routeTo trims the URI, asks Routes.getRouteFrom for the route and uses getAssetsFrom to
 * read an asset type and id from the path segments. Then, depending on login state and the current
 * screen, it launches a screen, calls NavigationBridge, or opens a browser. The logout and login
 * paths share an order: reset the WallBaseProvider lists, unregister the FCM device, clear
 * UserDetails and the stored credentials, then start SplashScreenActivity with CLEAR_TOP and call
 * finishAffinity.
 */
package com.talnotec.app.main.navigation

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.authentication.ui.splashscreen.SplashScreenActivity
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.Video
import com.talnotec.app.fcm.FCMMain
import com.talnotec.app.main.comments.CommentsActivity
import com.talnotec.app.main.fanwall.FanWallActivity
import com.talnotec.app.main.fanwall.PremiumWallActivity
import com.talnotec.app.main.gigs.TicketsActivity
import com.talnotec.app.main.help.HelpActivity
import com.talnotec.app.main.helpNotifications.HelpNotificationsActivity
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.homefeed.WebViewActivity
import com.talnotec.app.main.homefeed.makepost.MakeAPostActivity
import com.talnotec.app.main.livearchive.LiveArchivesActivity
import com.talnotec.app.main.livestream.LiveStreamFeedActivity
import com.talnotec.app.main.livestream.player.VodPlayerActivity
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.managers.WalletManager
import com.talnotec.app.main.music.albums.AlbumsGridActivity
import com.talnotec.app.main.music.singlealbum.MusicAlbumActivity
import com.talnotec.app.main.notifications.NotificationsActivity
import com.talnotec.app.main.photos.DismissibleSinglePhotoViewActivity
import com.talnotec.app.main.photos.PhotosActivity
import com.talnotec.app.main.settings.SettingsActivity
import com.talnotec.app.main.videos.VideosActivity
import com.talnotec.app.main.vimeo.VimeoPlayerActivity
import com.talnotec.app.main.wallbase.WallBaseProvider
import com.talnotec.app.main.youtube.YoutubeActivity
import com.talnotec.app.main.youtube.YoutubeUtil
import com.talnotec.app.utility.CollectionUtils
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.presentChrome
import com.google.gson.GsonBuilder
import java.io.Serializable
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

/**
 * Holds no instance state; every entry point lives in the companion object, next to two nested
 * value types.
 */
class NavigationRouter {

    companion object {

        /**
         * Key under which the caller's Bundle reaches MakeAPostActivity; EDIT_A_POST carries the
         * post being edited as a JSON string.
         */
        const val MAKE_A_POST_BUNDLE = "MakeAPost"
        const val EDIT_A_POST = "editAPost"

        /**
         * Passed to startActivityForResult, so the launching activity can tell this result apart
         * in onActivityResult.
         */
        const val MAKE_A_POST_REQUEST_CODE = 9

        /**
         * Only String, Boolean, Int, Long and Double values are copied as extras, and other types
         * are skipped without error. For example, mapOf("show_wallet" to false, "n" to 1.5f)
         * yields a Boolean extra and no extra for the Float.
         */
        fun <T> goTo(activity: Class<T>, current: FragmentActivity,
                     extras: Map<String, Any>? = null) {

            val intent = Intent(current, activity)
            extras?.forEach {
                val k = it.key
                when (val v = it.value) {
                    is String -> intent.putExtra(k, v)
                    is Boolean -> intent.putExtra(k, v)
                    is Int -> intent.putExtra(k, v)
                    is Long -> intent.putExtra(k, v)
                    is Double -> intent.putExtra(k, v)
                }
            }
            current.startActivity(intent)

        }

        /**
         * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing HomeWallActivity in the
         * task, so the home screen is not stacked twice.
         */
        fun goToHome(current: FragmentActivity, extras: Map<String, Serializable>? = null) {
            val intent = Intent(current, HomeWallActivity::class.java)
            extras?.forEach { intent.putExtra(it.key, it.value) }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            current.startActivity(intent)
        }

        fun logOut(current: FragmentActivity) {
            logOut(current, null)
        }

        /**
         * The optional data URI is set on the splash Intent, which lets a deep link such as a
         * signup link travel through logout. unregisterDevice gets a null callback and is not
         * waited for. The also block runs after clearAccountCredentials returns.
         */
        fun logOut(current: FragmentActivity, data: Uri?) {
            if (current is BaseActivity) current.forceStopMusic()
            FCMMain(current).unregisterDevice(null)
            UserDetails.clearInstance()
            return AccountCredentials.clearAccountCredentials(current).also {
                Utils.cancelAllNotifications(current)
                val intent = Intent(current, SplashScreenActivity::class.java)
                intent.data = data
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                current.startActivity(intent)
                // finishAffinity closes every activity of this task below the current one too, so
                // Back cannot return to a logged-in screen.
                current.finishAffinity()

                // Clearing the three cached walls keeps the next user from seeing posts loaded for
                // the previous session. postValue delivers on the main thread later, not at once.
                WallBaseProvider.postsListHomeWall.postValue(null)
                WallBaseProvider.postsListFanWall.postValue(null)
                WallBaseProvider.postsListPremiumWall.postValue(null)
            }
        }

        /**
         * overridePendingTransition(0, 0) removes the animation of the transition that is pending,
         * so call this right after the startActivity it should affect; with finish true the
         * activity also closes.
         */
        fun removeTransitionAnimation(current: Activity, finish: Boolean = false) {
            current.overridePendingTransition(0, 0)
            if (finish) current.finish()
        }

        /**
         * The receiving screen gets the post id under "assetId" and the fan flag under
         * "is_fan_extra".
         */
        fun goToCommentsActivity(postId: String, current: FragmentActivity, isFan: Boolean = false) {
            val intent = Intent(current, CommentsActivity::class.java)
            intent.putExtra("assetId", postId)
            intent.putExtra("is_fan_extra", isFan)
            current.startActivity(intent)
        }

        fun goToMakeAPostActivity(bundle: Bundle, current: FragmentActivity) {
            val intent = Intent(current, MakeAPostActivity::class.java)
            intent.putExtra(MAKE_A_POST_BUNDLE, bundle)
            current.startActivityForResult(intent, MAKE_A_POST_REQUEST_CODE)
        }

        /**
         * The Post is sent as JSON from a default Gson instance, so the receiver gets a string and
         * has to parse it back.
         */
        fun goToMakeAPostActivity(bundle: Bundle, post: Post, current: FragmentActivity) {
            val intent = Intent(current, MakeAPostActivity::class.java)
            intent.putExtra(MAKE_A_POST_BUNDLE, bundle)
            intent.putExtra(EDIT_A_POST, GsonBuilder().create().toJson(post))

            current.startActivityForResult(intent, MAKE_A_POST_REQUEST_CODE)
        }

        fun goToMusicAlbumActivity(albumId: Int, current: FragmentActivity) {
            val intent = Intent(current, MusicAlbumActivity::class.java)
            intent.putExtra("album_id", albumId)
            current.startActivity(intent)
        }

        /**
         * The context is cast to FragmentActivity; any other Context type makes this throw
         * ClassCastException.
         */
        fun goToSubscriptionActivity(context: Context) {
            goTo(
                SettingsActivity::class.java, context as FragmentActivity,
                mapOf(
                    "show_wallet" to false,
                    "show_subscription" to true
                )
            )
        }

        fun openDismissibleSinglePhotoActivity(context: Context, imageUrl: String) {
            val intent = Intent(context, DismissibleSinglePhotoViewActivity::class.java)
            intent.putExtra("extra_image_url", imageUrl)
            context.startActivity(intent)
        }

        fun openVodPlayerActivity(context: Context, url: String) {
            val intent = Intent(context, VodPlayerActivity::class.java)
            intent.putExtra("url_to_play", url)
            context.startActivity(intent)
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context; assigning flags
         * replaces any flags already set on the Intent.
         */
        fun openVimeoActivity(context: Context, url: String) {
            val intent = Intent(context, VimeoPlayerActivity::class.java)
            intent.putExtra("url", url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        /**
         * Only the video id pulled out of the URL by YoutubeUtil is passed on, not the full URL.
         */
        fun openYoutubePlayerActivity(context: Context, url: String) {
            val intent = Intent(context, YoutubeActivity::class.java)
            intent.putExtra("videoId", YoutubeUtil.getYoutubeVideoId(url))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        fun openWebViewActivity(url: String, title: String, context: Context) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }

        fun openUrlAsChromeTab(url: String, title: String, activity: FragmentActivity) {
            presentChrome(activity, title, url)
        }

        /**
         * Builds a chooser of outside apps for the link. Every ACTION_VIEW handler is queried,
         * handlers from this app's own package are dropped so the link cannot loop back in, and
         * each remaining package gets its own Intent. The first becomes the chooser target and the
         * rest go in EXTRA_INITIAL_INTENTS. With two browsers plus this app resolving, the chooser
         * target is browser one and the only initial intent is browser two.
         */
        fun openUrlInExternalBrowser(url: String?, context: Context) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            val list = context.packageManager.queryIntentActivities(intent, 0)
            // Returns without doing anything when no activity handles the URI.
            if (CollectionUtils.isEmpty(list)) return
            val viewActivities = ArrayList<Intent>()
            for (resolveInfo in list) {
                if (resolveInfo?.activityInfo != null && resolveInfo.activityInfo.packageName != null
                    && context.packageName != resolveInfo.activityInfo.packageName
                ) {
                    val viewActivity = Intent(Intent.ACTION_VIEW, uri)
                    viewActivity.setPackage(resolveInfo.activityInfo.packageName)
                    viewActivities.add(viewActivity)
                }
            }
            if (CollectionUtils.isEmpty(viewActivities)) return
            val chooserIntent =
                Intent.createChooser(viewActivities.removeAt(0), context.getString(R.string.open_with))
            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                viewActivities.toTypedArray<Parcelable>()
            )
            // The resolveActivity check avoids ActivityNotFoundException when nothing can show the
            // chooser.
            if (chooserIntent.resolveActivity(context.packageManager) != null) {
                context.startActivity(chooserIntent)
            }
        }

        /**
         * Picks the first non-empty source in the order static URL, HLS, YouTube, Vimeo; a video
         * with both an HLS and a YouTube URL plays the HLS stream in VodPlayerActivity. If all
         * four are empty, nothing opens.
         */
        fun openVideoPlaybackActivity(context: Context, video: Video) {
            if (!TextUtils.isEmpty(video.staticUrl)) {
                openVodPlayerActivity(context, video.staticUrl)
            } else if (!TextUtils.isEmpty(video.hlsUrl)) {
                openVodPlayerActivity(context, video.hlsUrl)
            } else if (!TextUtils.isEmpty(video.getYoutubeUrl())) {
                openYoutubePlayerActivity(context, video.getYoutubeUrl())
            } else if (!TextUtils.isEmpty(video.viemoUrl)) {
                openVimeoActivity(context, video.viemoUrl)
            }
        }

        /**
         * True only for HomeWallActivity and FanWallActivity.
         */
        private fun isHomeActivity(activity: Activity): Boolean {
            return (activity is HomeWallActivity || activity is FanWallActivity)
        }

        /**
         * Returns true when the URI was dealt with here; only the fallback branch can return
         * false, by passing back openUrlInApp. Asset parsing happens before the route is known.
         * For example, "/wall/post/42" gives firstAsset "post" and firstId "42", which the wall
         * route forwards as "assetId".
         */
        fun routeTo(uriPassed: String, openUrlInApp: Boolean, activity: FragmentActivity): Boolean {
            val uri = uriPassed.trim()
            val userDetails = UserDetails.getInstance()
            val isLoggedIn = userDetails.isLoggedIn
            val assets = getAssetsFrom(uri)
            val firstAsset = assets.firstAsset
            val firstId = assets.firstId
            // Routes
            when (Routes.getRouteFrom(uri)) {
                // Returns true at once, while the credential clearing and splash launch wait for
                // the FCM unregister callback. The wall caches and wallet are reset before that
                // callback.
                Routes.login -> {
                    // Clean up the data
                    WallBaseProvider.postsListHomeWall.postValue(null)
                    WallBaseProvider.postsListFanWall.postValue(null)
                    WallBaseProvider.postsListPremiumWall.postValue(null)
                    WalletManager.cleanup()
                    FCMMain(activity).unregisterDevice {
                        UserDetails.clearInstance()
                        AccountCredentials.clearAccountCredentials(activity)
                        val intent = Intent(activity, SplashScreenActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        activity.startActivity(intent)
                        activity.finishAffinity()
                    }
                    return true
                }
                // The email and code query parameters are read from the link, and the link itself
                // reaches SplashScreenActivity through logOut's data parameter. A logged-in user
                // is asked first. Continue logs out when the activity is not a NavigationBridge or
                // its logout() returns true, and Cancel keeps the session.
                Routes.signup, Routes.passwordReset -> {
                    val url = Uri.parse(uri)
                    val email = url.getQueryParameter("email")
                    val code = url.getQueryParameter("code")
                    val intent = Intent(activity, ViewPagerActivity::class.java)
                        .also {
                            it.putExtra("email", email)
                            it.putExtra("code", code)
                            it.data = url
                        }
                    if (userDetails.isLoggedIn) {
                        AlertDialog.Builder(activity)
                            .setTitle(R.string.logout_confirmation)
                            .setPositiveButton(
                                R.string.continue_button_text
                            ) { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                                val bridge = activity as? NavigationBridge
                                if (bridge == null || bridge.logout()) logOut(activity, intent.data)
                            }
                            .setNegativeButton(
                                R.string.cancel
                            ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                            .create().show()
                    } else logOut(activity, intent.data)
                    return true
                }
                // Logged-out users get true and no navigation. Without a post id, nothing opens if
                // HomeWallActivity is already showing; this branch has no return of its own and
                // falls to the final return true.
                Routes.wall -> {
                    if (!isLoggedIn) return true
                    val options = if (firstAsset == Assets.post.rawValue && firstId != null)
                        mapOf("assetId" to firstId, "uri" to uri) else null
                    if (options != null || activity !is HomeWallActivity) goToHome(activity, options)
                }
                Routes.fanwall -> {
                    // The premium flag is set to false before the login check, so it changes even
                    // for logged-out users.
                    NavigationDrawerFragment.setPremiumWall(false)
                    if (!isLoggedIn) return true
                    val options = if (firstAsset == Assets.post.rawValue && firstId != null)
                        mapOf("assetId" to firstId, "uri" to uri) else null
                    goTo(
                        FanWallActivity::class.java,
                        activity,
                        options
                    )
                    return true
                }
                // Three outcomes, checked in order. With role id "0" and getSlugWebHas3 true, the
                // nft-verify page on the user's slug site opens with the user hash as a query
                // parameter. With role id "0", that flag false and subscriptions available, the
                // subscription settings open. Every other case opens PremiumWallActivity with any
                // post id.
                Routes.premiumwall -> {
                    NavigationDrawerFragment.setPremiumWall(true)
                    if (!isLoggedIn) return true
                    val options = if (firstAsset == Assets.post.rawValue && firstId != null)
                        mapOf("assetId" to firstId, "uri" to uri) else null
                    when {
                        UserDetails.getInstance().roleId == "0" &&
                                Utils.getSlugWebHas3(activity) -> {
                            Utils.openURL(
                                activity, Uri.parse(
                                    Utils.getUserSlug(activity)
                                            + "/web/nft-verify?userHash=" + Utils.getUserHash(activity)
                                )
                            )
                        }
                        UserDetails.getInstance().roleId == "0" &&
                                !Utils.getSlugWebHas3(activity) &&
                                Utils.getHasSubscriptions(activity) -> {
                            goToSubscriptionActivity(activity)
                        }
                        else -> {
                            goTo(PremiumWallActivity::class.java, activity, options)
                        }
                    }
                    return true
                }
                Routes.notifications -> {
                    if (!isLoggedIn) return true
                    if (activity !is NotificationsActivity)
                        goTo(NotificationsActivity::class.java, activity, null)
                    return true
                }
                // Only NavigationBridge activities react, through liveVideoItemSelected; any other
                // activity leaves the route with no effect.
                Routes.liveVideo -> {
                    if (!isLoggedIn) return true
                    if (activity !is LiveStreamFeedActivity) {
                        val bridge = activity as? NavigationBridge
                        bridge?.liveVideoItemSelected()
                    }
                    return true
                }
                // Same pattern as the media routes below. A matching asset id forces a launch even
                // on the same screen; without one, the screen opens only if it is not already
                // showing. Here the id must belong to a "video" asset.
                Routes.liveArchives -> {
                    if (!isLoggedIn) return true
                    val options = if (firstAsset == Assets.video.rawValue && firstId != null)
                        mapOf("assetId" to firstId) else null
                    if (options != null || activity !is LiveArchivesActivity) goTo(
                        LiveArchivesActivity::class.java,
                        activity,
                        options
                    )
                    return true
                }
                Routes.tickets -> {
                    if (!isLoggedIn) return true
                    // Only a "gig" asset id is forwarded to TicketsActivity.
                    val options = if (firstAsset == Assets.gig.rawValue && firstId != null)
                        mapOf("assetId" to firstId) else null
                    if (options != null || activity !is TicketsActivity) goTo(
                        TicketsActivity::class.java,
                        activity,
                        options
                    )
                    return true
                }
                Routes.photos -> {
                    if (!isLoggedIn) return true
                    // Only a "photo" asset id is forwarded to PhotosActivity.
                    val options = if (firstAsset == Assets.photo.rawValue && firstId != null)
                        mapOf("assetId" to firstId) else null
                    if (options != null || activity !is PhotosActivity) goTo(
                        PhotosActivity::class.java,
                        activity,
                        options
                    )
                    return true
                }
                Routes.videos -> {
                    if (!isLoggedIn) return true
                    // Only a "video" asset id is forwarded to VideosActivity.
                    val options = if (firstAsset == Assets.video.rawValue && firstId != null)
                        mapOf("assetId" to firstId) else null
                    if (options != null || activity !is VideosActivity) goTo(
                        VideosActivity::class.java,
                        activity,
                        options
                    )
                    return true
                }
                Routes.music -> {
                    if (!isLoggedIn) return true
                    // Only an "album" asset id is forwarded to AlbumsGridActivity.
                    val options = if (firstAsset == Assets.album.rawValue && firstId != null)
                        mapOf("assetId" to firstId) else null
                    if (options != null || activity !is AlbumsGridActivity) goTo(
                        AlbumsGridActivity::class.java,
                        activity,
                        options
                    )
                    return true
                }
                Routes.settings -> {
                    if (!isLoggedIn) return true
                    // Members are users who are neither artist nor manager. The last non-blank
                    // segment picks the section: "/settings/coins" gives "coins", which shows the
                    // wallet only for a member. An artist following the same link gets both flags
                    // false.
                    val isMember = !UserDetails.getInstance().isArtistOrManager
                    val lastAsset = uri.split("/").findLast { !it.isBlank() }
                    val showWallet = lastAsset == "coins" && isMember
                    val showSubscription =
                        lastAsset == "subscription" && isMember
                    // The bridge is called when leaving another screen, or when a section is
                    // requested even from SettingsActivity.
                    if (activity !is SettingsActivity || showWallet || showSubscription) {
                        val bridge = activity as? NavigationBridge
                        bridge?.settingsItemSelected(showWallet, showSubscription)
                    }
                    return true
                }
                // No login check here, so help opens for logged-out users too.
                Routes.help -> {
                    if (activity !is HelpActivity)
                        goTo(HelpActivity::class.java, activity, null)
                    return true
                }
                Routes.helpNotifications -> {
                    if (activity !is HelpNotificationsActivity)
                        goTo(
                            HelpNotificationsActivity::class.java, activity, null
                        )
                    return true
                }
                Routes.logout -> {
                    // A NavigationBridge can veto by returning false from logout(). Any activity
                    // that is not a bridge always logs out, here without a data URI.
                    val shouldLogOut = (activity as? NavigationBridge)?.logout()
                    if (activity is NavigationBridge && (shouldLogOut == false)) return true
                    else logOut(activity)
                    return true
                }
                Routes.root -> {
                    // Nothing to open for the root route
                }
                // Web pages live on the artist's site
                Routes.web -> Utils.openURL(activity, Uri.parse(Utils.getUserSlug(activity) + uri))
                else -> {
                    // Fallback for routes not listed above. The encoded string is only checked for
                    // null, as proof that the URI can be encoded. A URI not starting with "/" is
                    // external: it opens in a Chrome tab only when openUrlInApp is true, and that
                    // flag is returned.
                    var escaped: String? = null
                    try {
                        escaped = URLEncoder.encode(uri, "UTF-8")
                    } catch (e: Exception) {
                    }
                    // Anything that is not an app path is opened as a Chrome tab when allowed
                    if (!uri.startsWith("/") && escaped != null) {
                        if (openUrlInApp) {
                            openUrlAsChromeTab(uri, "", activity)
                        }
                        return openUrlInApp
                    }
                    // An unknown app path opens nothing. It reports true for logged-out users and
                    // openUrlInApp for logged-in ones.
                    if (!isLoggedIn) return true
                    return openUrlInApp
                }
            }
            // Reached only by the wall, root and web routes, which have no return of their own.
            return true
        }

        /**
         * Segments after dropping blanks: index 0 is the route, 1 the first asset, 2 its id, 3 the
         * second asset, 4 its id; positions beyond the list give null. A relative path such as
         * "/photos/photo/7" is not a valid URL, so the raw string is split instead. Either way it
         * gives ["photos","photo","7"], so firstAsset is "photo", firstId is "7" and both second
         * values are null.
         */
        private fun getAssetsFrom(path: String): UriAsset {
            val uri = path.trim()
            val url = try {
                URL(uri)
            } catch (e: MalformedURLException) {
                null
            }
            val components = (url?.path ?: uri).split("/").filter { !it.isBlank() }
            val firstAsset = if (components.count() > 1) components[1] else null
            val secondAsset = if (components.count() > 3) components[3] else null
            val firstId = if (components.count() > 2) components[2] else null
            val secondId = if (components.count() > 4) components[4] else null
            return UriAsset(firstAsset, firstId, secondAsset, secondId)
        }

        /**
         * Marks the login URI as used on the app instance, then runs the same callback sequence as
         * the login route. Unlike that route, it does not reset the WallBaseProvider lists.
         */
        fun logIn(activity: FragmentActivity) {
            TalnoTecApp.getInstance().isLoginUriUsed = true
            WalletManager.cleanup()
            FCMMain(activity).unregisterDevice {
                UserDetails.clearInstance()
                AccountCredentials.clearAccountCredentials(activity)
                val intent = Intent(activity, SplashScreenActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.startActivity(intent)
                activity.finishAffinity()
            }
        }

    }

    /**
     * Any field is null when the path has too few segments to reach its position.
     */
    data class UriAsset(
        val firstAsset: String?,
        val firstId: String?,
        val secondAsset: String?,
        val secondId: String?
    )

    /**
     * rawValue is compared with a path segment by exact, case-sensitive string equality.
     */
    enum class Assets(val rawValue: String) {
        post("post"),
        comment("comment"),
        gig("gig"),
        photo("photo"),
        video("video"),
        stream("stream"),
        album("album")
    }
}
