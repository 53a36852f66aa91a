/*
 * Robolectric tests that drive the home, fan and premium wall screens against a test server whose
 * JSON state they read and change directly. Most tests sign in, open a wall activity and wait
 * until the wall's adapter holds the expected posts. They then click row views, dialogs and other
 * activities, and check both the adapter's list and the server's state or its request log. The
 * private helpers find the wall fragment, its adapter list, a laid-out row and a wall's server
 * array, and every test builds on them. openWall must run before a test's own activity checks,
 * because it empties the queue of started activities.
 */
package com.talnotec.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.dialogs.version.ToolTipsBottomSheet
import com.talnotec.app.dialogs.version.TooltipsTextFragment
import com.talnotec.app.main.comments.CommentsActivity
import com.talnotec.app.main.fanwall.FanWallActivity
import com.talnotec.app.main.fanwall.PremiumWallActivity
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.homefeed.makepost.MakeAPostActivity
import com.talnotec.app.main.homefeed.makepost.NewPost
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.settings.SettingsActivity
import com.talnotec.app.main.wallbase.PostsAdapter
import com.talnotec.app.main.wallbase.WallBaseFragment
import com.talnotec.app.main.wallbase.WallBaseProvider
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URL

/** Jobs 6-10 and 12: the walls, post actions, comments, making a post and the release-notes sheet. */
class WallsJobsTest : AppTest() {

    /**
     * Takes the first WallBaseFragment among the activity's fragments, and throws
     * NoSuchElementException if none is attached, so call it only after the activity is set up.
     */
    private fun wallOf(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<WallBaseFragment>().first()

    /**
     * Falls back to an empty list while the adapter is missing or is not a PostsAdapter, so
     * conditions passed to waitFor can poll before the wall has loaded.
     */
    private fun posts(wall: WallBaseFragment): List<Post> = (wall.adapter as? PostsAdapter)?.currentList ?: emptyList()

    /**
     * A view holder exists only for positions that are laid out, and the !! throws otherwise, so
     * tests first wait for findViewHolderForAdapterPosition to be non-null.
     */
    private fun row(wall: WallBaseFragment, index: Int): View =
        wall.binding.commentsRecyclerView.findViewHolderForAdapterPosition(index)!!.itemView

    /**
     * Reads state.walls.<wall> from the test server; the wall names used here are "wall" for the
     * home wall and "fanwall".
     */
    private fun serverPosts(wall: String): List<JsonObject> =
        server.state.getAsJsonObject("walls").getAsJsonArray(wall).map { it.asJsonObject }

    private fun openWall(email: String): Pair<HomeWallActivity, WallBaseFragment> {
        // Empties the NewPost singleton so nothing left in it by an earlier test reaches this one.
        NewPost.getInstance().clear()
        signIn(email)
        val home = launch(HomeWallActivity::class.java)
        val wall = wallOf(home)
        // The home wall's first page holds 10 posts; paging on brings it to 12, as the first test
        // shows.
        waitFor { posts(wall).size >= 10 }
        // Discards every activity started during launch, so a later nextStartedActivity check sees
        // only what the test itself started.
        while (shadowOf(app).nextStartedActivity != null) Unit
        return home to wall
    }

    /**
     * The label must equal an item's text exactly, because the index is found by comparing each
     * item's toString with it.
     */
    private fun chooseAction(label: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(dialog).clickOnItem(shadowOf(dialog).items.map { it.toString() }.indexOf(label))
    }

    @Test
    fun homeWallShowsFirstPagePagesOnAndLikes() {
        val (home, wall) = openWall(FAN)
        // 103 leads as the post that is already pinned (the pin test later finds 112 and 103
        // pinned), and 112 and 111 follow newest first.
        assertEquals(listOf("103", "112", "111"), posts(wall).take(3).map { it.id })
        assertTrue(texts(home).contains("Artist post 12"))

        // Scrolling to index 9, the last row of the first page, makes the wall load the next page:
        // 10 + 2 gives 12 posts ending with 101.
        wall.binding.commentsRecyclerView.scrollToPosition(9)
        waitFor { posts(wall).size == 12 }
        assertEquals("101", posts(wall).last().id)
        wall.binding.commentsRecyclerView.scrollToPosition(0)

        waitFor { wall.binding.commentsRecyclerView.findViewHolderForAdapterPosition(1) != null }
        row(wall, 1).findViewById<TextView>(R.id.like_button).performClick()
        // 112's likes on the server go from 1 to 2; the like-refused test still shows "1" on this
        // row.
        waitFor { serverPosts("wall").first { it["id"].asString == "112" }["likes"].asLong == 2L }
        assertEquals("Liked", row(wall, 1).findViewById<TextView>(R.id.like_button).text.toString())
        assertEquals("2", row(wall, 1).findViewById<TextView>(R.id.likes_count).text.toString())
    }

    @Test
    fun aLikeTheServerRefusesIsUndoneOnTheRow() {
        val (_, wall) = openWall(FAN)
        // Removes 112 from the server only, so the wall keeps the row it loaded but the like
        // request finds no post.
        server.state.getAsJsonObject("walls").getAsJsonArray("wall").removeAll { it.asJsonObject["id"].asString == "112" }
        waitFor { wall.binding.commentsRecyclerView.findViewHolderForAdapterPosition(1) != null }
        row(wall, 1).findViewById<TextView>(R.id.like_button).performClick()
        // Waits both for the request to reach the server and for the row's liked flag to fall back
        // to false.
        waitFor { server.requests.contains("wall/likePost") && !posts(wall)[1].liked }
        assertEquals("1", row(wall, 1).findViewById<TextView>(R.id.likes_count).text.toString())
        assertEquals("Like", row(wall, 1).findViewById<TextView>(R.id.like_button).text.toString())
    }

    @Test
    fun fanAndPremiumWallsOpenByRouteAndFreeUsersGetTheSubscription() {
        val (home, _) = openWall(FAN)
        NavigationRouter.routeTo("/fanwall", false, home)
        val fan = followStarted() as FanWallActivity
        waitFor { posts(wallOf(fan)).size == 3 }
        assertTrue(texts(fan).contains("Fan post 3"))

        NavigationRouter.routeTo("/premiumwall", false, fan)
        val premium = followStarted() as PremiumWallActivity
        waitFor { posts(wallOf(premium)).size == 2 }
        assertTrue(texts(premium).contains("Premium post 2"))

        // A second sign-in, as a free user, on top of the fan's screens.
        val (freeHome, _) = openWall(FREE)
        // The premium route is tried only after the subscriptions flag is set, so the choice to
        // send the user to settings has its input.
        waitFor { Utils.getHasSubscriptions(app) }
        NavigationRouter.routeTo("/premiumwall", false, freeHome)
        // generateSequence drains started intents until null, so each poll checks everything
        // started since the last poll for a SettingsActivity.
        waitFor { generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == SettingsActivity::class.java.name } }
    }

    @Test
    fun aFanPostsFromTheFanWallToolbarAndASecondVisitListsEachPostOnce() {
        val (home, _) = openWall(FAN)
        NavigationRouter.routeTo("/fanwall", false, home)
        // Built through a controller, unlike launch, so the test can pause, resume and destroy
        // this activity itself.
        val first = Robolectric.buildActivity(FanWallActivity::class.java, started(FanWallActivity::class.java)).setup()
        waitFor { posts(wallOf(first.get())).size == 3 && first.get().binding.toolbarLayout.fanPostButton.isShown }
        first.get().binding.toolbarLayout.fanPostButton.performClick()
        val make = followStarted() as MakeAPostActivity
        make.findViewById<EditText>(R.id.post_text).setText("See you in Berlin")
        make.findViewById<View>(R.id.publish_button).performClick()
        // Publishing finishes MakeAPostActivity, and the wall is checked only once that happens.
        waitFor { make.isFinishing }
        // Pausing and resuming the fan wall is what brings the new post to the top of its list.
        first.pause().resume()
        waitFor { posts(wallOf(first.get())).firstOrNull()?.message == "See you in Berlin" }
        assertTrue(serverPosts("fanwall").any { it["message"].asString == "See you in Berlin" })

        first.get().onBackPressed()
        first.pause().stop().destroy()
        NavigationRouter.routeTo("/fanwall", false, home)
        val again = launch(FanWallActivity::class.java, started(FanWallActivity::class.java))
        // Sorted ids on both sides, so the check is about each post appearing once and not about
        // order.
        val ids = serverPosts("fanwall").map { it["id"].asString }.sorted()
        waitFor { posts(wallOf(again)).map { it.id }.sorted() == ids }
        // The sleep and idle let any late second load arrive; a post added twice would make the
        // list differ from ids.
        Thread.sleep(500)
        idle()
        assertEquals(ids, posts(wallOf(again)).map { it.id }.sorted())
    }

    @Test
    fun aWallReachedAgainOrByGoingBackListsEachOfItsPostsOnceAndTakesAPostLink() {
        signIn(FAN)
        open(Intent(app, HomeWallActivity::class.java))
        // Routes from the newest opened activity and then opens the intent started for cls,
        // returning that activity's wall.
        fun go(route: String, cls: Class<*>): WallBaseFragment {
            NavigationRouter.routeTo(route, false, opened.last().get() as FragmentActivity)
            return wallOf(open(started(cls)) as FragmentActivity)
        }
        // Checks the exact order once, then again after a pause and idle, so a late duplicate load
        // fails the test.
        fun shows(wall: WallBaseFragment, ids: List<String>) {
            waitFor { posts(wall).map { it.id } == ids }
            Thread.sleep(500)
            idle()
            assertEquals(ids, posts(wall).map { it.id })
        }
        val fan = go("/fanwall", FanWallActivity::class.java)
        shows(fan, listOf("203", "202", "201"))
        shows(go("/premiumwall", PremiumWallActivity::class.java), listOf("302", "301"))
        assertSame(fan, go("/fanwall", FanWallActivity::class.java))   // the fan wall comes back, the premium one ends
        // Only the home and fan walls remain open.
        assertEquals(2, opened.size)
        shows(fan, listOf("203", "202", "201"))

        shows(go("/premiumwall", PremiumWallActivity::class.java), listOf("302", "301"))
        // Going back from the premium wall must leave the fan wall showing its three posts once
        // each.
        opened.last().get().onBackPressed()
        giveWay()
        shows(fan, listOf("203", "202", "201"))
        go("/fanwall/post/202", FanWallActivity::class.java)
        // The post link opens the comments for post 202, which is passed as the assetId extra.
        assertEquals("202", started(CommentsActivity::class.java).getStringExtra("assetId"))
    }

    @Test
    fun aWallMadeAnewAsOnRotationListsEachOfItsPostsOnce() {
        signIn(FAN)
        open(Intent(app, HomeWallActivity::class.java))
        NavigationRouter.routeTo("/fanwall", false, opened.last().get() as FragmentActivity)
        open(started(FanWallActivity::class.java))
        // The first round recreates the fan wall (3 posts); the second recreates the home wall,
        // whose first page is the 10 ids listed.
        for ((path, ids) in listOf("fanwall" to listOf("203", "202", "201"), "wall" to listOf("103", "112", "111", "110", "109", "108", "107", "106", "105", "104"))) {
            waitFor { posts(wallOf(opened.last().get() as FragmentActivity)).size == ids.size }
            // Counts the getPosts requests made so far, so the wait below knows when the recreated
            // wall has asked again.
            val asked = server.requests.count { it == "$path/getPosts" }
            opened.last().recreate()   // as on rotation
            waitFor { server.requests.count { it == "$path/getPosts" } > asked }
            Thread.sleep(500)
            idle()
            assertEquals(ids, posts(wallOf(opened.last().get() as FragmentActivity)).map { it.id })
            // After the fan round, the second round expects opened.last() to be the home wall.
            if (opened.size > 1) giveWay()
        }
    }

    @Test
    fun aBlockedUsersPostShowsBlockedOnTheFanWallAndCanBeUnblockedAndBlockedAgain() {
        val (home, _) = openWall(FAN)
        val blocked = JsonArray().apply { add("4") }             // finn blocked mia
        // Keeps a reference to the array it adds, so the test can watch the server empty and
        // refill that same array.
        server.state.getAsJsonArray("users")[1].asJsonObject.add("_blocked", blocked)
        NavigationRouter.routeTo("/fanwall", false, home)
        val wall = wallOf(followStarted() as FanWallActivity)
        waitFor { posts(wall).size == 3 && wall.binding.commentsRecyclerView.findViewHolderForAdapterPosition(1) != null }
        assertTrue(posts(wall)[1].owner.isBlocked)
        assertTrue(row(wall, 1).findViewById<View>(R.id.blocked_label).isShown)
        row(wall, 1).findViewById<View>(R.id.post_more_button).performClick()
        chooseAction(app.getString(R.string.unblock_user))
        // Unblocking has to empty the server array and clear the flag on the post's owner.
        waitFor { blocked.size() == 0 && !posts(wall)[1].owner.isBlocked }
        waitFor { row(wall, 1).findViewById<View>(R.id.post_message).isShown }

        row(wall, 1).findViewById<View>(R.id.post_more_button).performClick()
        chooseAction(app.getString(R.string.block_user))
        // Polls for up to about 5 seconds for the server to block again; it asserts nothing
        // itself, and the wait below does the check.
        repeat(500) { if (blocked.size() == 0) Thread.sleep(10) }
        synchronized(server) {   // the server has blocked mia and is slow with the reload: her post shows blocked at once
            waitFor { row(wall, 1).findViewById<View>(R.id.blocked_label).isShown }
        }
    }

    @Test
    fun pinAndDeleteActOnTheChosenPostWhenAnotherPostsCommentsOpenBeforeTheAnswer() {
        // Signs in as the artist, whose post menu offers pin and delete.
        val (_, wall) = openWall(ARTIST)
        waitFor { wall.binding.commentsRecyclerView.findViewHolderForAdapterPosition(2) != null }
        row(wall, 1).findViewById<View>(R.id.post_more_button).performClick()   // 112
        chooseAction("Pin post")
        // Opens 111's comments before the pin answer arrives, so the pin must still apply to 112,
        // the post that was chosen.
        row(wall, 2).findViewById<View>(R.id.comments_button).performClick()    // 111's comments
        waitFor { posts(wall).count { it.pinned } == 2 }
        // The newly pinned 112 comes before 103, which was already pinned.
        assertEquals(listOf("112", "103"), posts(wall).filter { it.pinned }.map { it.id })

        wall.binding.commentsRecyclerView.scrollToPosition(0)
        // With 112 and 103 pinned on top, 111 is expected at index 2, and rows 0 to 2 must be laid
        // out before clicking.
        waitFor { posts(wall)[2].id == "111" && (0..2).all { wall.binding.commentsRecyclerView.findViewHolderForAdapterPosition(it) != null } }
        row(wall, 2).findViewById<View>(R.id.post_more_button).performClick()
        chooseAction("Delete post")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Row 0 is now 112, so opening its comments races the delete of 111.
        row(wall, 0).findViewById<View>(R.id.comments_button).performClick()    // 112's comments
        waitFor { posts(wall).size == 9 }
        // 10 posts minus the deleted 111 gives 9, with 110 next after the two pinned posts.
        assertEquals(listOf("112", "103", "110"), posts(wall).take(3).map { it.id })
        assertFalse(serverPosts("wall").any { it["id"].asString == "111" })
    }

    @Test
    fun aWallsViewDestroyedAndMadeAgainLeavesNoObserversBehind() {
        val (home, wall) = openWall(FAN)
        home.supportFragmentManager.beginTransaction().detach(wall).commitNow()   // its view goes, as on a back stack
        CommentsActivity.homeCommentsNumber.value = null   // as a closing wall screen posts
        // The shared home-wall LiveData must have no observers once the wall's view is gone.
        assertFalse(WallBaseProvider.postsListHomeWall.hasObservers())
        home.supportFragmentManager.beginTransaction().attach(wall).commitNow()
        // Reattaching makes a new view, which must load the posts again.
        waitFor { posts(wall).size >= 10 }
    }

    @Test
    fun theFanWallPagesOnAfterThePremiumWallAboveItReachedItsEnd() {
        val fanPosts = server.state.getAsJsonObject("walls").getAsJsonArray("fanwall")
        (204..212).forEach { fanPosts.add(fanPosts[0].asJsonObject.deepCopy().apply { addProperty("id", "$it") }) }
        signIn(FAN)
        open(Intent(app, HomeWallActivity::class.java))
        NavigationRouter.routeTo("/fanwall", false, opened.last().get() as FragmentActivity)
        val fan = wallOf(open(started(FanWallActivity::class.java)) as FragmentActivity)
        waitFor { posts(fan).size == 10 }
        NavigationRouter.routeTo("/premiumwall", false, opened.last().get() as FragmentActivity)
        val premium = wallOf(open(started(PremiumWallActivity::class.java)) as FragmentActivity)
        waitFor { posts(premium).size == 2 }   // its last page
        opened.last().get().onBackPressed()
        giveWay()
        // The premium wall has already reached its end above; scrolling the fan wall must still
        // load its second page, taking it to 12.
        fan.binding.commentsRecyclerView.scrollToPosition(9)
        waitFor { posts(fan).size == 12 }
    }

    @Test
    fun deletingAPostFromItsActionsRemovesItOnServerAndWall() {
        val (_, wall) = openWall(ARTIST)
        waitFor { wall.binding.commentsRecyclerView.findViewHolderForAdapterPosition(1) != null }
        row(wall, 1).findViewById<View>(R.id.post_more_button).performClick()
        chooseAction("Delete post")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { posts(wall).none { it.id == "112" } }
        assertFalse(serverPosts("wall").any { it["id"].asString == "112" })
    }

    @Test
    fun commentWithMentionIsSentAndTheCountReturnsToTheWall() {
        val (home, wall) = openWall(ARTIST)
        waitFor { wall.binding.commentsRecyclerView.findViewHolderForAdapterPosition(1) != null }
        row(wall, 1).findViewById<View>(R.id.comments_button).performClick()
        val comments = followStarted() as CommentsActivity
        // Waits until the existing comments have loaded before typing.
        waitFor { texts(comments).contains("Second comment") }

        val edit = comments.findViewById<EditText>(R.id.comment_edit_text)
        edit.text.append("@mi")
        val mentions = comments.findViewById<LinearLayout>(R.id.mentions_list)
        // Typing "@mi" must offer exactly one mention, for the matching user.
        waitFor { mentions.childCount == 1 }
        assertEquals("@mia", (mentions.getChildAt(0) as TextView).text.toString())
        mentions.getChildAt(0).performClick()
        edit.text.append("great show")
        comments.findViewById<View>(R.id.send_comment_button).performClick()

        // Sending empties the input and shows the comment with the chosen mention in front of the
        // typed text.
        waitFor { edit.text.isEmpty() && texts(comments).contains("@mia great show") }
        val sent = server.state.getAsJsonObject("comments").getAsJsonArray("112").last().asJsonObject
        // The mention is sent as the user's id in _mentions.
        assertEquals("4", sent.getAsJsonArray("_mentions")[0].asString)
        // 112 had 2 comments, so the wall row has to show 3 after this comment.
        waitFor { row(wall, 1).findViewById<TextView>(R.id.comments_count).text.toString() == "3" }
        assertTrue(texts(home).contains("3"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the photo preview decodes the picture (ImageDecoder)
    fun aNewPostWithAGalleryPhotoAppearsOnTopOfTheWall() {
        NewPost.getInstance().clear()
        signIn(ARTIST)
        // Built through a controller so the test can pause and resume the wall after publishing.
        val controller = Robolectric.buildActivity(HomeWallActivity::class.java).setup()
        val wall = wallOf(controller.get())
        waitFor { posts(wall).size >= 10 }
        while (shadowOf(app).nextStartedActivity != null) Unit

        controller.get().findViewById<View>(R.id.make_a_post_button).performClick()
        val make = followStarted() as MakeAPostActivity
        make.findViewById<EditText>(R.id.post_text).setText("Tour dates are out")
        val picked = Uri.parse("content://media/external/images/media/9")
        // Compresses a 40×30 bitmap to PNG and serves those bytes for the picked content URI, so
        // the preview reads a real image.
        val photo = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream(photo.toByteArray()))
        make.findViewById<View>(R.id.add_media_button).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 2, 2)  // photo gallery
        // Returns the picked URI as RESULT_OK to the intent the activity started for a result.
        shadowOf(make).receiveResult(shadowOf(make).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        waitFor { make.findViewById<View>(R.id.remove_media_button).isShown }
        make.findViewById<View>(R.id.publish_button).performClick()
        waitFor { make.isFinishing }

        controller.pause().resume()
        // The pinned 103 stays on top, so the new post is looked for as the first unpinned one.
        waitFor { posts(wall).firstOrNull { !it.pinned }?.message == "Tour dates are out" }
        val sent = serverPosts("wall").first { it["message"].asString == "Tour dates are out" }
        assertEquals(sent["mediaUrl"].asString, posts(wall).first { !it.pinned }.mediaUrl)
        // Fetching mediaUrl has to return bytes, showing the photo reached the server.
        assertTrue(URL(sent["mediaUrl"].asString).readBytes().isNotEmpty())
    }

    @Test
    fun anAppUpdateShowsTheReleaseNotesSheet() {
        signIn(FAN)
        // A stored version of "0.9" differs from the "1.0" found after the sheet closes, so the
        // release notes are due.
        PersistedPreferences.getInstance().persistAppVersionString(app, WallBaseFragment.APPS_VERSION, "0.9")
        val shown = mutableListOf<ToolTipsBottomSheet>()
        // Only created here, so the lifecycle callbacks are in place before start and resume add
        // the sheet.
        val controller = Robolectric.buildActivity(HomeWallActivity::class.java).create()
        controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                if (f is ToolTipsBottomSheet) shown.add(f)
            }
        }, false)
        controller.start().resume().visible()
        Thread.sleep(1500)

        waitFor { shown.isNotEmpty() }
        val sheet = shown[0]
        assertEquals(listOf("version1/01.jpg", "version1/02.jpg"), sheet.tooltipsArrayList.map { it.image })
        // a page made again from its arguments read back from a parcel, as after the process was ended
        val fm = controller.get().supportFragmentManager
        // Writes the arguments of the fragment tagged "f0" to a parcel and rewinds it, so the new
        // page reads back only what was parcelled.
        val parcel = Parcel.obtain().apply { writeBundle(fm.findFragmentByTag("f0")!!.requireArguments()); setDataPosition(0) }
        val page = TooltipsTextFragment().apply { arguments = parcel.readBundle(javaClass.classLoader) }
        fm.beginTransaction().add(page, null).commitNow()
        // The page rebuilt from parcelled arguments must show the first tooltip's title.
        assertEquals(sheet.tooltipsArrayList[0].title, page.requireView().findViewById<TextView>(R.id.title).text.toString())
        val loading = sheet.requireView().findViewById<View>(R.id.progress_bar)
        waitFor { loading.visibility == View.GONE }                    // the stand-in served the first page's image
        sheet.requireView().findViewById<View>(R.id.btn_action_forward).performClick()
        waitFor { loading.visibility == View.GONE && sheet.isAdded }   // and the second's (a failed image closes the sheet)
        sheet.requireView().findViewById<View>(R.id.btn_finish).performClick()
        waitFor { !sheet.isAdded }
        // Finishing the sheet stores "1.0" as the shown version.
        assertEquals("1.0", PersistedPreferences.getInstance().getAppVersionStringValue(app, WallBaseFragment.APPS_VERSION, ""))
    }
}
