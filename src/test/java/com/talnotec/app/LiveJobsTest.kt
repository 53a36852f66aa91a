/*
 * Exercises the live banner and screen, the archives, and video playback against the stub server
 * and the Realtime Database instance that AppTest resets. Tests write stream and comment data with
 * rtdb, read the server's state (viewer count, wallet balance) from server.state, and register
 * media URLs with ShadowMediaPlayer so the players can prepare them. Screens the app starts are
 * followed with followStarted and checked through the texts of their shown views.
 */
package com.talnotec.app

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.fcm.FCMDatabaseObserver
import com.talnotec.app.main.livearchive.LiveArchivesActivity
import com.talnotec.app.main.livestream.LiveStreamFeedActivity
import com.talnotec.app.main.livestream.gifts.GiftsFragment
import com.talnotec.app.main.livestream.gifts.embeddedwallet.EmbeddedWalletFragment
import com.talnotec.app.main.livestream.player.VodPlayerActivity
import com.talnotec.app.main.videos.VideosActivity
import com.talnotec.app.main.youtube.YoutubeActivity
import com.google.gson.JsonNull
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Jobs 18-22: live banner and screen (comments, gifts), live archives, video playback, videos. */
class LiveJobsTest : AppTest() {

    /**
     * ShadowMediaPlayer only plays data sources registered with media info; this one has a
     * duration of 60 000 ms and no preparation delay.
     */
    private fun playable(url: String) =
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))

    /**
     * The stream's viewer count on the server; the live screen's join shows up here as 1.
     */
    private fun viewers() = server.state.getAsJsonObject("live").getAsJsonObject("stream").get("viewers").asInt

    private fun balance() = server.state.getAsJsonObject("wallet").get("balance").asInt

    @Test
    fun bannerOpensTheLiveScreenWhichJoinsPlaysAndPostsComments() {
        signIn()
        playable("https://cdn.talnotec.example/live/7.m3u8")
        // startTs is given in seconds, set to one minute before now.
        rtdb(STREAM, mapOf("id" to 7, "startTs" to System.currentTimeMillis() / 1000 - 60))
        rtdb(LIVE_COMMENTS, mapOf("-1767000100000-00000" to mapOf("msg" to "Hello from Ada", "ts" to 1, "owner" to mapOf("id" to "1", "username" to "ada"))))
        val archives = launch(LiveArchivesActivity::class.java)
        val banner = archives.binding.countDownTimer.liveStreamWillBeginTextView
        waitFor { banner.isShown }
        banner.performClick()

        // The banner click starts the live screen; followStarted waits for that intent and brings
        // the activity up.
        val live = followStarted() as LiveStreamFeedActivity
        waitFor { "Hello from Ada" in texts(live) && viewers() == 1 }
        assertTrue(live.supportFragmentManager.findFragmentByTag("player_fragment_tag")!!.isAdded)

        live.findViewById<EditText>(R.id.commentEditText).setText("Great show")
        live.findViewById<View>(R.id.sendCommentButton).performClick()
        // The sent comment comes back through the comments listener, with the signed-in fan's
        // username, because AppTest pushes each comment the server receives into LIVE_COMMENTS.
        waitFor { "Great show" in texts(live) && "finn" in texts(live) }
        waitFor { live.findViewById<EditText>(R.id.commentEditText).text.isEmpty() }
        // attached again (as by a second live screen), the comments listener still hears each new comment once
        val heard = mutableListOf<String>()
        // Attaching twice with the same id must not make the listener fire twice for one comment.
        repeat(2) { FCMDatabaseObserver.getInstance().attachUpdatesListenerForLiveComments(1) { heard.add(it.msg) } }
        FirebaseDatabase.getInstance().getReferenceFromUrl(LIVE_COMMENTS).push()
            .setValue(mapOf("msg" to "Encore", "ts" to 2, "owner" to mapOf("id" to "4", "username" to "mia")))
        waitFor { "Encore" in heard }
        assertEquals(1, heard.count { it == "Encore" })

    }

    @Test
    fun giftAboveTheBalanceOpensTheWalletAndOneWithinItIsSent() {
        signIn()
        // The balance is set to 600 so that one gift costs more than the balance and another costs
        // less.
        server.state.getAsJsonObject("wallet").addProperty("balance", 600)
        val live = launch(LiveStreamFeedActivity::class.java)
        live.findViewById<View>(R.id.giftsButton).performClick()
        val gifts = live.supportFragmentManager.findFragmentByTag(GiftsFragment.TAG) as GiftsFragment
        waitFor { "600" in texts(live) }
        val grid = gifts.requireView().findViewById<RecyclerView>(R.id.giftsRecyclerView)

        // 1000 coins is more than the 600 available, so the embedded wallet opens in place of the
        // gifts panel, which is hidden.
        clickItem(grid, "Crown")                                  // 1000 coins > 600
        waitFor { live.supportFragmentManager.findFragmentByTag(EmbeddedWalletFragment.getTAG())?.isVisible == true }
        assertTrue(gifts.isHidden)
        // Cancelling removes the wallet fragment and shows the gifts panel again.
        live.findViewById<View>(R.id.walletCancelButton).performClick()
        waitFor { !gifts.isHidden && live.supportFragmentManager.findFragmentByTag(EmbeddedWalletFragment.getTAG()) == null }

        clickItem(grid, "Trophy")                                 // 500 coins of 600
        // 600 − 500 leaves a balance of 100 on the server, and the sent-gift line appears on the
        // live screen.
        waitFor { balance() == 100 && "sent Trophy" in texts(live) }
        assertTrue(gifts.isHidden)
    }

    @Test
    fun archivesPlayInTheVodPlayer() {
        signIn()
        playable("https://cdn.talnotec.example/live/801.m3u8")
        val archives = launch(LiveArchivesActivity::class.java)
        clickItem(archives.findViewById(R.id.mediaRecyclerView), "Live from Berlin")

        val player = followStarted() as VodPlayerActivity
        // The player shows the archive's stream URL as text, so finding it there proves the
        // archive's own source was handed over.
        waitFor { "https://cdn.talnotec.example/live/801.m3u8" in texts(player) }
        assertTrue(!player.isFinishing)
    }

    @Test
    fun videosListAndPlayThroughTheirSource() {
        signIn()
        val videos = launch(VideosActivity::class.java)
        waitFor { texts(videos).containsAll(listOf("Tour diary", "Studio session")) }
        clickItem(videos.findViewById(R.id.mediaRecyclerView), "Studio session")

        val youtube = followStarted() as YoutubeActivity
        // The YouTube screen's first content child is a WebView; its last loaded URL is the embed
        // address with autoplay.
        val web = youtube.window.decorView.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) as WebView }
        assertEquals("https://www.youtube.com/embed/abcdefghijk?autoplay=1", shadowOf(web).lastLoadedUrl)

        // The videos screen is still there under the YouTube one; a video with a different source
        // opens the VOD player instead.
        clickItem(videos.findViewById(R.id.mediaRecyclerView), "Tour diary")
        assertTrue(followStarted() is VodPlayerActivity)
    }

    @Test
    fun noStreamAndUnplayableVideoAreReported() {
        signIn()
        // A null stream on the server makes the live screen show the no-stream text and add no
        // player fragment.
        server.state.getAsJsonObject("live").add("stream", JsonNull.INSTANCE)
        val live = launch(LiveStreamFeedActivity::class.java)
        waitFor { app.getString(R.string.live_no_stream) in texts(live) }
        assertTrue(live.supportFragmentManager.findFragmentByTag("player_fragment_tag") == null)

        val archives = launch(LiveArchivesActivity::class.java)
        // This archive's URL was never registered with ShadowMediaPlayer, so the player fails,
        // shows a dialog, and finishes once that dialog is dismissed.
        clickItem(archives.findViewById(R.id.mediaRecyclerView), "Acoustic night")  // no media behind its url
        val player = followStarted() as VodPlayerActivity
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        waitFor { player.isFinishing }
    }
}
