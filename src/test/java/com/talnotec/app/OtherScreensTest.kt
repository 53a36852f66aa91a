/*
 * Robolectric tests drive the gigs, help, notification help, notifications, photos and web page
 * screens against the seeded server, signing in as FAN before each test. Each test launches a
 * screen and acts through its views, dialogs or fragment callbacks. It then checks visible text,
 * the server's recorded requests or state, or the intent the screen started. The two private
 * extensions keep list work short: list finds a RecyclerView by id, and clickItem waits until the
 * row at a position is bound before tapping it.
 */
package com.talnotec.app

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.fcm.TalnoTecFirebaseMessagingService
import com.talnotec.app.main.gigs.TicketsActivity
import com.talnotec.app.main.help.HelpActivity
import com.talnotec.app.main.helpNotifications.HelpNotificationsActivity
import com.talnotec.app.main.helpNotifications.HelpNotificationsFragment
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.livestream.FirebaseProviderImpl
import com.talnotec.app.main.livestream.TestNotificationsStatus
import com.talnotec.app.main.homefeed.WebViewActivity
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.notifications.NotificationsActivity
import com.talnotec.app.main.photos.DismissibleSinglePhotoViewActivity
import com.talnotec.app.main.photos.PhotosActivity
import com.talnotec.app.sharedpreferences.PersistedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Jobs 24-29: gigs, help, notifications help, notifications, photos, web pages, on the seeded server. */
class OtherScreensTest : AppTest() {

    /**
     * Runs before every test, so each test starts from a signed-in fan session.
     */
    @Before
    fun signInFan() {
        // no music service binds under Robolectric; the screens run without it
        shadowOf(app).declareActionUnbindable("android.media.browse.MediaBrowserService")
        signIn(FAN)
    }

    private fun BaseActivity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * findViewHolderForAdapterPosition returns null until the RecyclerView has laid out and bound
     * that row, so the tap is held back until it exists. The !! on the next line relies on that
     * wait having passed.
     */
    private fun RecyclerView.clickItem(position: Int) {
        waitFor { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * The seeded server is expected to hold three gigs, exactly one of them in France. The filter
     * dialog narrows the list from 3 to 1, Show all restores 3, and tapping the first gig must
     * show the TicketShop agent text.
     */
    @Test
    fun gigsListFilterShowAllAndAgents() {
        val screen = launch(TicketsActivity::class.java)
        val gigs = screen.list(R.id.tickets_recycler_view)
        waitFor { gigs.adapter!!.itemCount == 3 }
        screen.findViewById<View>(R.id.tickets_filter_layout).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The row is found by its label rather than by a fixed index, so the country order in the
        // dialog does not matter. first throws if no row reads France.
        dialog.listView.performItemClick(null, (0 until dialog.listView.count).first { dialog.listView.getItemAtPosition(it) == "France" }, 0)
        waitFor { gigs.adapter!!.itemCount == 1 }
        screen.findViewById<View>(R.id.tickets_show_all_layout).performClick()
        waitFor { gigs.adapter!!.itemCount == 3 }
        gigs.clickItem(0)
        waitFor { texts(screen).contains("TicketShop") }
    }

    /**
     * A deep link carries the gig id as the assetId extra. 903 must open the gigAgentsFragment,
     * and 999, which the seeded data does not hold, must show a dialog with the invalid_gig text.
     */
    @Test
    fun gigLinkOpensThatGigOrSaysItIsInvalid() {
        val gig = launch(TicketsActivity::class.java, Intent(app, TicketsActivity::class.java).putExtra("assetId", "903"))
        waitFor { gig.supportFragmentManager.findFragmentByTag("gigAgentsFragment") != null }
        launch(TicketsActivity::class.java, Intent(app, TicketsActivity::class.java).putExtra("assetId", "999"))
        val invalid = app.getString(R.string.invalid_gig)
        // Every shown dialog that is still showing is searched, not only the latest one, so
        // another dialog on top cannot hide the match.
        waitFor { ShadowDialog.getShownDialogs().any { it.isShowing && invalid in AppTest.visibleTexts(it.window!!.decorView) } }
    }

    /**
     * The version text is filled in later, hence the wait before the buttons are tried. The FAQ
     * button must open the in-app WebViewActivity with the help address as its url extra, and the
     * notifications entry must start HelpNotificationsActivity.
     */
    @Test
    fun helpShowsTheVersionAndOpensPagesInTheApp() {
        val screen = launch(HelpActivity::class.java)
        waitFor { screen.findViewById<TextView>(R.id.app_version).text.isNotEmpty() }
        screen.findViewById<View>(R.id.help_faq_button).performClick()
        assertEquals("https://help.vendor.example/", started(WebViewActivity::class.java).getStringExtra("url"))
        screen.findViewById<View>(R.id.help_notifications).performClick()
        started(HelpNotificationsActivity::class.java)
    }

    @Test
    fun notificationsHelpShowsTheTokenAndSendsATestNotification() {
        // The stored token is what the screen shows first, so it is saved before the activity is
        // set up.
        PersistedPreferences.getInstance().saveToken(app, "token-1")
        Robolectric.buildService(TalnoTecFirebaseMessagingService::class.java).create() // creates the push channel
        // setup() takes the activity through create, start and resume. The controller is kept so
        // the screen can be destroyed near the end of the test.
        val controller = Robolectric.buildActivity(HelpNotificationsActivity::class.java).setup()
        val screen = controller.get()
        waitFor { texts(screen).contains("token-1") }
        val fragment = screen.supportFragmentManager.fragments.filterIsInstance<HelpNotificationsFragment>().first()
        // the token FCM hands back: the device is registered again, then a test push is asked for
        fragment.token = "token-2"
        fragment.onUnregisterSuccess("unregistered")
        // Both conditions are needed: the test notification request must have reached the server,
        // and the progress bar must no longer be shown.
        waitFor { server.requests.contains("main/testNotification") && !screen.findViewById<View>(R.id.progress_bar).isShown }
        // The token set on the fragment must replace the earlier one in the persisted preferences.
        assertEquals("token-2", PersistedPreferences.getInstance().getToken(app))
        // two requests of one provider at once: the first answer does not cancel the other
        var answers = 0
        val status = object : TestNotificationsStatus {
            override fun onNoNetworkConnection() {}
            override fun onTestNotificationsFailed(message: String, uuid: String) {}
            override fun onTestNotificationsSuccess(responseContent: String) { answers++ }
        }
        // Two calls on one provider instance, back to back. The wait then needs both success
        // callbacks, so each request must run to its own answer.
        FirebaseProviderImpl().apply { testNotifications("token-2", status); testNotifications("token-2", status) }
        waitFor { answers == 2 }
        // the unregister answer arriving after the screen was left is dropped
        controller.pause().stop().destroy()
        // Nothing is asserted after this call. The test only requires that it returns without
        // throwing once the screen is destroyed.
        fragment.onUnregisterSuccess("unregistered")
    }

    @Test
    fun notificationsListPagesTapMarksViewedAndRoutes() {
        val screen = launch(NotificationsActivity::class.java)
        val list = screen.list(R.id.notifications_recycler_view)
        // 13 on the server: scrolled to the end, 10 then the other 3, then an empty page ends the paging
        waitFor {
            // The scroll to the last row is inside the wait, so it runs again each time the
            // condition is checked. Each newly loaded page adds rows past the old end, and the
            // next check scrolls to them.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            server.requests.count { it == "main/getNotifications" } == 3 && texts(screen).contains("New post on the wall")
        }
        // 13 = 10 rows from the first page + 3 from the second; the empty third page adds none.
        assertEquals(13, list.adapter!!.itemCount)
        // The row is matched by its visible text alone. Only rows with a bound view holder can
        // match, so this relies on that row being laid out after the scroll.
        val position = (0 until list.adapter!!.itemCount).first {
            list.findViewHolderForAdapterPosition(it)?.itemView?.let { v -> AppTest.visibleTexts(v) } == listOf("New post on the wall")
        }
        list.clickItem(position)
        // The tap must mark the first seeded notification as viewed on the server and start
        // HomeWallActivity with asset id 112.
        waitFor { server.state.getAsJsonArray("notifications")[0].asJsonObject["viewed"].asBoolean }
        assertEquals("112", started(HomeWallActivity::class.java).getStringExtra("assetId"))
    }

    @Test
    fun photosPageOpenFullScreenAndDismiss() {
        val screen = launch(PhotosActivity::class.java)
        val photos = screen.list(R.id.photos_recycler_view)
        // This is the same paging pattern as the notifications list: three getPhotos requests,
        // with the last one ending the paging. 15 photos are expected in all.
        waitFor { photos.scrollToPosition(photos.adapter!!.itemCount - 1); server.requests.count { it == "photos/getPhotos" } == 3 }
        assertEquals(15, photos.adapter!!.itemCount)
        // Scrolling back to the top lets row 0 get a view holder again before it is tapped.
        photos.scrollToPosition(0)
        photos.clickItem(0)
        val intent = started(DismissibleSinglePhotoViewActivity::class.java)
        // Only the prefix of the image URL is checked, so any photo on the first row passes.
        assertTrue(intent.getStringExtra("extra_image_url")!!.startsWith("https://cdn.talnotec.example/photos/"))
        // Robolectric only records started activities without running them, so the captured intent
        // is launched by hand.
        val photo = launch(DismissibleSinglePhotoViewActivity::class.java, intent)
        photo.findViewById<View>(R.id.photo_view).performClick()
        // A tap on the full-screen photo must finish the viewer.
        assertTrue(photo.isFinishing)
    }

    @Test
    fun photoLinkOpensAPhotoBeyondTheFirstPageOrSaysItIsGone() {
        // Asset 601 is expected on a later photo page, so the link must resolve it past the first
        // page before the viewer opens. 999 must instead show the invalid_photo dialog.
        launch(PhotosActivity::class.java, Intent(app, PhotosActivity::class.java).putExtra("assetId", "601"))
        assertEquals("https://cdn.talnotec.example/photos/1.jpg", started(DismissibleSinglePhotoViewActivity::class.java).getStringExtra("extra_image_url"))
        launch(PhotosActivity::class.java, Intent(app, PhotosActivity::class.java).putExtra("assetId", "999"))
        val gone = app.getString(R.string.invalid_photo)
        waitFor { ShadowDialog.getShownDialogs().any { it.isShowing && gone in AppTest.visibleTexts(it.window!!.decorView) } }
    }

    /**
     * Both values come from intent extras: the url must be the last URL the WebView loaded, and
     * the title must appear in the screen's text.
     */
    @Test
    fun webPageLoadsItsUrlUnderItsTitle() {
        val intent = Intent(app, WebViewActivity::class.java).putExtra("url", "https://talnotec.example/page").putExtra("title", "About")
        val screen = launch(WebViewActivity::class.java, intent)
        waitFor { screen.findViewById<WebView>(R.id.web_view) != null }
        assertEquals("https://talnotec.example/page", shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertTrue(texts(screen).contains("About"))
    }
}
