/*
 * Robolectric tests exercise the shell around HomeWallActivity: routing through NavigationRouter
 * and Routes, the drawer, the toolbar badge and the profile sheet. They also cover push messages
 * and tokens, geofence events, the live banner, the offline text and the role-change dialog. Most
 * tests go through home(), which signs in and launches the wall. They then trigger a route, a
 * click or a service callback. Finally they check the next started intent, notifications on the
 * shadow NotificationManager, dialog texts or the seeded server state. Robolectric records starts
 * without running them, so nextStarted pops the recorded intent, and followStarted is used where
 * the started screen must be inspected.
 */
package com.talnotec.app

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.location.Geofence
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.splashscreen.SplashScreenActivity
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.fcm.TalnoTecFirebaseMessagingService
import com.talnotec.app.main.help.HelpActivity
import com.talnotec.app.main.homefeed.GeofenceBroadcastReceiver
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.livestream.LiveStreamFeedActivity
import com.talnotec.app.main.music.albums.AlbumsGridActivity
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.navigation.Routes
import com.talnotec.app.main.navigation.ToolbarView
import com.talnotec.app.main.photos.PhotosActivity
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork

/** The main shell: routes, drawer and toolbar, profile sheet, push, geofences, banners and dialogs. */
class ShellJobsTest : AppTest() {

    /**
     * The wall is idled once before it is returned, so callers start from a settled screen.
     */
    private fun home(intent: Intent? = null): HomeWallActivity {
        signIn()
        return launch(HomeWallActivity::class.java, intent).also { idle() }
    }

    /**
     * Each call removes the recorded start it returns, so successive calls walk through the starts
     * in turn.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Every child of drawer_items is cast to TextView, so any other child type there makes the
     * cast fail.
     */
    private fun drawerItems(activity: Activity): List<TextView> =
        activity.findViewById<LinearLayout>(R.id.drawer_items).let { items -> (0 until items.childCount).map { items.getChildAt(it) as TextView } }

    /**
     * An item counts as highlighted when its background is a light grey ColorDrawable. Any other
     * background type makes the cast throw.
     */
    private fun highlighted(activity: Activity) =
        drawerItems(activity).filter { (it.background as ColorDrawable).color == Color.LTGRAY }.map { it.text.toString() }

    /**
     * Visible texts are gathered from every dialog that is still showing.
     */
    private fun dialogTexts() = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { AppTest.visibleTexts(it.window!!.decorView) }

    /**
     * Both /logout and /login must empty the stored user hash and start the splash screen. After
     * /login the hash is waited for before the start is checked.
     */
    @Test
    fun logoutAndLoginRoutesClearTheSessionAndReturnToTheSplash() {
        val activity = home()
        NavigationRouter.routeTo("/logout", true, activity)
        assertEquals(SplashScreenActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("", AccountCredentials.getUserHash())

        val again = home()
        NavigationRouter.routeTo("/login", true, again)
        waitFor { AccountCredentials.getUserHash().isEmpty() }
        assertEquals(SplashScreenActivity::class.java.name, nextStarted().component!!.className)
    }

    /**
     * The post JSON holds only an owner. The sheet, found by its fragment tag, must show that
     * owner's username, role label and about text in that order.
     */
    @Test
    fun tappingAnAvatarOpensTheProfileSheet() {
        val activity = home()
        val post = Gson().fromJson("""{"owner":{"id":"2","username":"finn","about":"Loves live shows",
            "color":"#2196F3","roleId":"1","roleLabel":"Fan"}}""", Post::class.java)
        activity.openBottomSheet(post)
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("CustomBottomSheetDialogFragment")!!
        val view = sheet.requireView()
        assertEquals(listOf("finn", "Fan", "Loves live shows"), listOf(R.id.username_text_view, R.id.role_label_text_view,
            R.id.about_text_view).map { view.findViewById<TextView>(it).text.toString() })
    }

    /**
     * A launch carrying id and uri extras, as a push tap does, must mark the server notification
     * at index 1 as viewed. It must also route /music/album/1 to AlbumsGridActivity with assetId
     * 1.
     */
    @Test
    fun pushExtrasMarkTheNotificationViewedAndOpenItsRoute() {
        val extras = Intent(app, HomeWallActivity::class.java).putExtra("id", "2").putExtra("uri", "/music/album/1")
        signIn()
        val pushed = Robolectric.buildActivity(HomeWallActivity::class.java, extras).setup()
        idle()
        val next = nextStarted()
        assertEquals(AlbumsGridActivity::class.java.name, next.component!!.className)
        assertEquals("1", next.getStringExtra("assetId"))
        waitFor { server.state.getAsJsonArray("notifications")[1].asJsonObject.get("viewed").asBoolean }
        // made again (e.g. turned), the screen does not open the same push a second time
        pushed.recreate()
        idle()
        // Every recorded start is drained, and none may be the album screen, so a recreate must
        // not replay the push.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component!!.className == AlbumsGridActivity::class.java.name })
        // Prefix rules of the router: aliases, the longer /live_archives and /help/ntfs, and relative paths.
        assertEquals(Routes.tickets, Routes.getRouteFrom("/gigs/gig/4"))
        assertEquals(Routes.liveArchives, Routes.getRouteFrom("/live_archives"))
        assertEquals(Routes.helpNotifications, Routes.getRouteFrom("/help/ntfs"))
        assertEquals(Routes.photos, Routes.getRouteFrom("photos/photo/3"))
        assertNull(Routes.getRouteFrom("/unknown"))
        // App links: the app claims the post, sign-up, reset and login links it handles; a /web page leaves the app.
        val postLink = Intent(Intent.ACTION_VIEW, Uri.parse("https://talnotec.app/fanwall/post/7"))
        // The app's manifest must resolve this post link to the splash screen.
        assertEquals(SplashScreenActivity::class.java.name, app.packageManager.resolveActivity(postLink, 0)!!.activityInfo.name)
        // A /web path leaves the app: the started intent carries the full site URL as data, and
        // the package manager finds no activity for it.
        NavigationRouter.routeTo("/web/nft-verify", true, home())
        val web = nextStarted()
        assertEquals("https://talnotec.app/web/nft-verify", web.dataString)
        assertNull(app.packageManager.resolveActivity(web, 0))
    }

    /**
     * The drawer must list the environment items with the count 3 in the Notifications label, and
     * only Home may be highlighted on the wall.
     */
    @Test
    fun drawerListsTheEnvironmentItemsWithTheCountAndRoutesThem() {
        val activity = home()
        waitFor { texts(activity).contains("3") }
        activity.binding.toolbarLayout.menuView.performClick()
        val drawer = activity.binding.homeFeedDrawerLayout
        waitFor { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) } // frames Robolectric does not draw
        assertEquals("HOME", activity.binding.toolbarLayout.toolbarTitle.text.toString())
        val labels = drawerItems(activity).map { it.text.toString() }
        assertTrue(labels.containsAll(listOf("Home", "Notifications (3)", "Premium wall", "Help", "Log out")))
        assertEquals(listOf("Home"), highlighted(activity))
        // Every other item opens its screen, where that item alone is highlighted; Log out returns to the splash.
        for (label in labels - "Home" - "Log out") {
            // Each click is made on the wall's drawer, and followStarted then gives the started
            // screen so its own drawer can be checked.
            drawerItems(activity).first { it.text == label }.performClick()
            // The label doubles as the assertion message, so a failure names the item whose screen
            // was wrong.
            assertEquals(label, listOf(label), highlighted(followStarted()))
        }
        drawerItems(activity).first { it.text == "Log out" }.performClick()
        assertEquals(SplashScreenActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("", AccountCredentials.getUserHash())
    }

    /**
     * Push notifications are turned on before the service is set up. The post message must produce
     * one notification whose tap intent, replayed into the wall, routes /photos to PhotosActivity.
     */
    @Test
    fun pushMessageNotifiesTapOpensItsRouteAndNewTokenRegisters() {
        signIn()
        PersistedPreferences.getInstance().persistBoolean(app, "push_notification_enabled", true)
        val service = Robolectric.setupService(TalnoTecFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage.Builder("to").setData(mapOf("type" to "post", "title" to "TalnoTec",
            "msg" to "New photos", "id" to "1", "uri" to "/photos")).build())
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails unless exactly one notification was posted.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("New photos", shadowOf(posted).contentText)
        val tap = shadowOf(posted.contentIntent).savedIntent
        launch(HomeWallActivity::class.java, tap)
        idle()
        assertEquals(PhotosActivity::class.java.name, nextStarted().component!!.className)

        service.onNewToken("token-42")
        // The new token must appear in the server's devices list.
        waitFor { server.state.getAsJsonArray("devices").any { it.asJsonObject.get("token").asString == "token-42" } }
    }

    @Test
    fun geofencePermissionFlowAndFenceEventNotification() {
        val activity = home()
        // The wall must show the geofencing location dialog, and the fence ids saved by Utils must
        // include venue.
        waitFor { dialogTexts().contains(app.getString(R.string.geofencing_location_title)) }
        assertTrue(Utils.getGeoFences(app)!!.contains("venue"))

        val fence = Geofence.Builder().setRequestId("venue").setCircularRegion(52.52, 13.405, 200f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()
        // The fence is marshalled to bytes and put in the geofence list extra, next to the
        // transition and triggering location extras, so the intent looks like a location-library
        // geofence event.
        val parcel = Parcel.obtain().apply { (fence as Parcelable).writeToParcel(this, 0) }
        val event = Intent(app, GeofenceBroadcastReceiver::class.java)
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(parcel.marshall()))
            .putExtra("com.google.android.location.intent.extra.triggering_location", Location("test"))
        // The receiver is called directly with the activity as context, so no broadcast is
        // dispatched.
        GeofenceBroadcastReceiver().onReceive(activity, event)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Welcome to the venue", shadowOf(posted).contentText)
        // The notification's tap must carry the /gigs route.
        assertEquals("/gigs", shadowOf(posted.contentIntent).savedIntent.getStringExtra("uri"))
    }

    @Test
    fun liveBannerCountsDownThenShowsLiveNowAndOpensTheStream() {
        val activity = home()
        // startTs is in epoch seconds. Now + 120 makes the banner count down, showing 2:00, or a
        // time starting with 1: once a second has passed. Now - 5 lies in the past, so the
        // live-now text must show.
        rtdb(STREAM, mapOf("id" to 8, "startTs" to System.currentTimeMillis() / 1000 + 120))
        waitFor { texts(activity).any { it.startsWith("Live video starts in 1:") || it == "Live video starts in 2:00" } }
        rtdb(STREAM, mapOf("id" to 9, "startTs" to System.currentTimeMillis() / 1000 - 5))
        waitFor { texts(activity).contains(app.getString(R.string.banner_live_stream_available_now)) }
        // an update without the stream id ends the stream; the same stream coming back is shown again
        rtdb(STREAM, mapOf("startTs" to System.currentTimeMillis() / 1000 - 5))
        waitFor { !texts(activity).contains(app.getString(R.string.banner_live_stream_available_now)) }
        rtdb(STREAM, mapOf("id" to 9, "startTs" to System.currentTimeMillis() / 1000 - 5))
        waitFor { texts(activity).contains(app.getString(R.string.banner_live_stream_available_now)) }
        // Tapping the banner text must start LiveStreamFeedActivity.
        activity.binding.countDownTimer.liveStreamWillBeginTextView.performClick()
        assertEquals(LiveStreamFeedActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun noInternetTextAndRoleChangeReloadDialog() {
        val activity = home()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A shadow network with id 1 is used when no network is active. Marking the default
        // network inactive and calling onLost on every registered callback stands in for losing
        // the connection.
        val network = connectivity.activeNetwork ?: ShadowNetwork.newInstance(1)
        shadowOf(connectivity).setDefaultNetworkActive(false)
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        idle()
        assertTrue(texts(activity).contains("No internet connection"))

        // The fan's roleId becomes 0 on the server, and authorizing again must show the downgraded
        // dialog. Confirming that dialog must lead to the splash screen.
        server.state.getAsJsonArray("users").map { it.asJsonObject }
            .first { it.get("email").asString == FAN }.addProperty("roleId", "0")
        activity.authorizeUser()
        waitFor { dialogTexts().contains(app.getString(R.string.account_downgraded_dialog)) }
        ShadowDialog.getShownDialogs().last { it.isShowing }.findViewById<TextView>(R.id.textConfirm).performClick()
        // This peeks rather than pops, so a missing start only fails the check and leaves the
        // queue unchanged.
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == SplashScreenActivity::class.java.name }
    }

    @Test
    fun loggedOutRoutesOpenOnlyHelpAndTheBadgeCapsAt99() {
        // A plain FragmentActivity stands in for a logged-out screen. /photos still returns true
        // but starts nothing, while /help starts HelpActivity.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        assertTrue(NavigationRouter.routeTo("/photos", true, activity))
        assertNull(shadowOf(app).nextStartedActivity)
        NavigationRouter.routeTo("/help", true, activity)
        assertEquals(HelpActivity::class.java.name, nextStarted().component!!.className)

        val toolbar = ToolbarView(app)
        // 150 is over the cap, so the badge reads 99+. A count of 0 must hide the badge.
        toolbar.updateNotificationsCount(150)
        assertEquals("99+", toolbar.notificationsNumberToolbarTextView.text.toString())
        toolbar.updateNotificationsCount(0)
        assertEquals(android.view.View.GONE, toolbar.notificationsNumberToolbarTextView.visibility)
    }
}
