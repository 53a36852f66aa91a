/*
 * Robolectric tests cover the profile, coins and subscription tabs of the settings screen and the
 * separate subscription screen. The seeded server holds accounts and balances, and the billing
 * store answers that it is unavailable. Most tests sign in as FAN and open HomeWallActivity so the
 * app environment is loaded. They then route to a settings path and build the SettingsActivity the
 * router started. Profile tests edit the bound form and compare toasts with saved server fields.
 * The coins test feeds purchases straight into WalletManager, since the store never reports one.
 */
package com.talnotec.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.google.android.material.tabs.TabLayout
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.managers.WalletManager
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.navigation.Routes
import com.talnotec.app.main.settings.SettingsActivity
import com.talnotec.app.main.subscriptions.SubscriptionActivity
import com.talnotec.app.utility.UserDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.net.URL

/** Jobs 15-17: profile settings, the coins wallet and subscriptions; the store is unreachable here. */
class SettingsJobsTest : AppTest() {

    /**
     * This is the exact text the app is expected to show when billing cannot connect. The coins
     * and subscription tests search for it.
     */
    private val unavailable = "Billing is unavailable."

    /**
     * Returns only the activity, for tests that never drive its lifecycle.
     */
    private fun openSettings(route: String): SettingsActivity = settingsScreen(route).get()

    /** Home first (it loads the app environment), then the settings route as the app opens it. */
    private fun settingsScreen(route: String): ActivityController<SettingsActivity> {
        signIn(FAN)
        val home = launch(HomeWallActivity::class.java)
        // Routing waits until LiveStreamManager.appEnvironment is set, so it never runs without
        // the environment.
        waitFor { LiveStreamManager.appEnvironment != null }
        NavigationRouter.routeTo(route, true, home)
        // The router's start is only recorded, so that exact intent is handed to a new controller.
        // The activity then sees the same route extras, and setup() brings it to resumed.
        return Robolectric.buildActivity(SettingsActivity::class.java, started(SettingsActivity::class.java)).setup()
    }

    /**
     * The !! throws if the profile fragment does not exist yet, which is why callers first wait
     * for its view to be shown.
     */
    private fun profile(settings: SettingsActivity) = settings.settingsPagerFragment.profileFragment!!.binding

    /**
     * Returns null when no toast has been shown. A comparison with a string then fails instead of
     * throwing.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Index into the seeded users array. The tests below read index 1 as the signed-in fan's
     * record and give index 3 a username to collide with.
     */
    private fun user(id: Int) = server.state.getAsJsonArray("users")[id].asJsonObject

    /**
     * Returns null when there is no dialog or it lacks a view with that id.
     */
    private fun latestDialogText(id: Int) = (ShadowDialog.getLatestDialog()?.findViewById<TextView>(id))?.text?.toString()

    /**
     * Username cases traced here. "fin" has 3 characters, under the minimum of 6, so a toast
     * appears and Save stays off. "finn fan!" is filtered to "finnfan", dropping the space and the
     * "!". "mia_member" belongs to user 3, so the taken check needs a server answer and is waited
     * on.
     */
    @Test
    fun profileLoadsRefusesShortOrTakenUsernamesSavesAndGuardsUnsavedEdits() {
        user(3).addProperty("username", "mia_member")
        val settings = openSettings("/settings")
        waitFor { settings.settingsPagerFragment.profileFragment?.view?.isShown == true }
        val form = profile(settings)
        waitFor { form.firstName.text.toString() == "Finn" && form.username.text.toString() == "finn" }

        form.username.setText("fin")
        assertEquals(settings.getString(R.string.username_min_length_6_chars), toast())
        assertFalse(form.saveButton.isEnabled)
        form.username.setText("finn fan!")
        assertEquals("finnfan", form.username.text.toString())
        assertEquals(settings.getString(R.string.username_invalid), toast())
        form.username.setText("mia_member")
        waitFor { toast() == settings.getString(R.string.user_invalid) }
        assertFalse(form.saveButton.isEnabled)
        form.username.setText("finn_fan")
        waitFor { form.saveButton.isEnabled }

        form.lastName.setText("Fanning")
        form.saveButton.performClick()
        waitFor { toast() == settings.getString(R.string.user_settings_saved) }
        // After a save, the button turns off again and the field keeps the saved value.
        waitFor { !form.saveButton.isEnabled && form.lastName.text.toString() == "Fanning" }
        assertEquals("finn_fan", user(1).get("username").asString)
        assertEquals("Fanning", user(1).get("lastName").asString)

        form.firstName.setText("Finnegan")
        // An unsaved edit makes leaving for the wall ask first. Confirming throws the edit away,
        // so the field reads Finn again, and the wall is started.
        assertTrue(settings.shouldLeaveSettingsWithDialog(Routes.wall.rawValue))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Finn", form.firstName.text.toString())
        started(HomeWallActivity::class.java)
    }

    @Test
    fun aGalleryPictureSavedInSettingsBecomesTheAvatar() {
        user(1).addProperty("username", "finn_fan")              // the app saves usernames of 6 or more
        val settings = openSettings("/settings")
        waitFor { settings.settingsPagerFragment.profileFragment?.view?.isShown == true }
        val form = profile(settings)
        waitFor { form.firstName.text.toString() == "Finn" }
        val picture = byteArrayOf(1, 2, 3, 4)
        val picked = Uri.parse("content://media/external/images/media/7")
        // Registering the stream makes the content URI readable through the resolver, so the app
        // can load the picked picture.
        shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream(picture))

        form.profilePictureLayout.performClick()
        val chooser = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        chooser.listView.performItemClick(null, 1, 1)             // "take a photo", then the gallery
        // The chooser starts the gallery for a result. The test answers that request itself with
        // RESULT_OK and the registered URI.
        val gallery = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))
        waitFor { form.saveButton.isEnabled }
        form.saveButton.performClick()
        waitFor { toast() == settings.getString(R.string.user_settings_saved) }
        val avatar = user(1).get("avatarUrl").asString
        // The bytes read back from the stored avatar URL must equal the four test bytes, so the
        // upload must keep the picture unchanged.
        assertTrue(URL(avatar).readBytes().contentEquals(picture))
        // The local user details must end up with the same avatar URL the server stored.
        waitFor { UserDetails.getInstance().user.avatarUrl == avatar }
    }

    /**
     * Requesting deletion must set deletionDate on the server, show the warning banner with the
     * account_deleted_on text, and hide the delete link. Keeping the account must clear the date
     * and bring the link back.
     */
    @Test
    fun deletionRequestShowsTheBannerAndKeepingTheAccountCancelsIt() {
        val settings = openSettings("/settings")
        waitFor { settings.settingsPagerFragment.profileFragment?.view?.isShown == true }
        val form = profile(settings)
        waitFor { form.textViewDeletion.isShown && form.firstName.text.isNotEmpty() }

        form.textViewDeletion.performClick()
        ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(R.id.textConfirm).performClick()
        waitFor { form.constraintAccountDeletionWarning.isShown }
        assertTrue(form.textViewAccountDeletionWarning.text.startsWith(settings.getString(R.string.account_deleted_on)))
        assertFalse(form.textViewDeletion.isShown)
        assertFalse(user(1).get("deletionDate").isJsonNull)

        form.keepAccountDeletionWarning.performClick()
        val keep = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(settings.getString(R.string.keep_account), keep.findViewById<TextView>(R.id.textConfirm).text.toString())
        keep.findViewById<TextView>(R.id.textConfirm).performClick()
        waitFor { !form.constraintAccountDeletionWarning.isShown && form.textViewDeletion.isShown }
        assertTrue(user(1).get("deletionDate").isJsonNull)
    }

    @Test
    fun settingsMadeAnewOnlineOrOfflineKeepTheProfileButtonsAndClosedOnesLetTheWalletGo() {
        val screen = settingsScreen("/settings")
        waitFor { profile(screen.get()).firstName.text.toString() == "Finn" }
        val wallet = screen.get().settingsPagerFragment.getWalletFragment()
        // While the screen lives, its wallet fragment must be the WalletManager presenter.
        assertSame(wallet, WalletManager.presenter)
        screen.pause().stop().destroy()
        // assertNotSame also passes when the presenter is null, so destroying the screen may clear
        // the presenter or leave another one in place.
        assertNotSame(wallet, WalletManager.presenter)

        // Built with no intent, unlike settingsScreen, and later recreated: the profile must still
        // load and the delete dialog must still open and cancel.
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        waitFor { profile(again.get()).firstName.text.toString() == "Finn" }
        val form = profile(again.recreate().get())
        waitFor { form.firstName.text.toString() == "Finn" }
        form.textViewDeletion.performClick()
        ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(R.id.textCancel).performClick()
        again.pause().stop().destroy()

        // A null active network makes the device look offline. The recreated settings screen must
        // still show Finn.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = Robolectric.buildActivity(SettingsActivity::class.java).setup().recreate()
        waitFor { profile(offline.get()).firstName.text.toString() == "Finn" }
        offline.pause().stop().destroy()
    }

    /**
     * The server balance is 50, and the 100-coin purchase raises it to 150. The store's
     * unavailable error dialog and an empty product list are expected before the purchase.
     */
    @Test
    fun coinsTabShowsTheServerBalanceAndTheStoresAnswerThenCreditsAValidatedPurchase() {
        val settings = openSettings("/settings/coins")
        waitFor { settings.settingsPagerFragment.getWalletFragment()?.view?.isShown == true }
        val wallet = settings.settingsPagerFragment.getWalletFragment()!!.requireView()
        val balance = wallet.findViewById<TextView>(R.id.walletBalanceTextView)
        waitFor { balance.text.toString() == "50" }
        waitFor { latestDialogText(R.id.error_message_text_view) == unavailable }
        assertEquals(0, wallet.findViewById<RecyclerView>(R.id.walletRecyclerView).adapter!!.itemCount)

        // Only the test can report a purchase: the store here never sells.
        val purchase = Purchase("""{"orderId":"GPA.1","packageName":"com.talnotec.app","productId":"coins_100",""" +
            """"purchaseTime":1,"purchaseState":0,"purchaseToken":"token-1","acknowledged":false}""", "signature")
        // The purchase JSON names productId coins_100 and a purchase token. The test expects this
        // to be checked with the server and credited.
        WalletManager.onPurchasesUpdated(listOf(purchase))
        waitFor { balance.text.toString() == "150" }
        assertEquals("100 coins have been added to your wallet.", latestDialogText(android.R.id.message))
        // The same receipt again: the server refuses it and nothing is credited.
        WalletManager.onPurchasesUpdated(listOf(purchase))
        waitFor { latestDialogText(R.id.error_message_text_view)?.contains("This payment was already used") == true }
        // After the refusal the balance stays at 150.
        assertEquals("150", balance.text.toString())
    }

    /**
     * The tabs must read PROFILE, COINS, SUBSCRIPTION in order, and routing to
     * /settings/subscription must select index 2. Both the tab and SubscriptionActivity must show
     * the unavailable text, and the monthly button stays hidden.
     */
    @Test
    fun subscriptionTabAndScreenShowTheStoresAnswer() {
        val settings = openSettings("/settings/subscription")
        val tabs = settings.findViewById<TabLayout>(R.id.settingsTabLayout)
        assertEquals(listOf("PROFILE", "COINS", "SUBSCRIPTION"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        waitFor { tabs.selectedTabPosition == 2 }
        waitFor { texts(settings).contains(unavailable) }

        val screen: Activity = launch(SubscriptionActivity::class.java)
        waitFor { texts(screen).contains(unavailable) }
        assertFalse(screen.findViewById<TextView>(R.id.subscriptionMonthlyButton).isShown)
    }
}
