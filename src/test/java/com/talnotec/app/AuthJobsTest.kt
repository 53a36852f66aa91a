/*
 * Drives the sign-in screens end to end against the stub server. Each test launches the splash or
 * pager activity, fills fields on the pager's current page, clicks its buttons, and then checks
 * what the app stored, showed or started next. Views are always reached through onPage, which
 * keeps running the main looper until the current page's fragment has its view shown. Activities
 * the app starts are caught with started and brought up with launch. The reset and sign-up links
 * are built from the code the server recorded for that address.
 */
package com.talnotec.app

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.authentication.ui.splashscreen.SplashScreenActivity
import com.talnotec.app.main.help.HelpActivity
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.utility.UserDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 1, 2, 3, 5: start, e-mail login, password reset and sign-up through the links, re-authorisation. */
class AuthJobsTest : AppTest() {

    private fun pager(activity: ViewPagerActivity) = activity.findViewById<ViewPager2>(R.id.view_pager)

    /** The view [id] on the pager's current page, once that page is shown. */
    private fun <T : View> ViewPagerActivity.onPage(id: Int): T {
        val pager = pager(this)
        var view: T? = null
        waitFor {
            // ViewPager2's FragmentStateAdapter adds each page fragment under the tag "f" followed
            // by its item id, so this finds the fragment of the page selected right now.
            val tag = "f" + pager.adapter!!.getItemId(pager.currentItem)
            view = supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById(id)
            // Requiring isShown, and not merely a found view, also waits until the page and every
            // parent of the view are visible.
            view?.isShown == true
        }
        return view!!
    }

    /**
     * Both helpers go through onPage, so each one first waits for its view on the current page;
     * setText replaces whatever the field held.
     */
    private fun type(activity: ViewPagerActivity, id: Int, text: String) = activity.onPage<EditText>(id).setText(text)
    private fun click(activity: ViewPagerActivity, id: Int) = activity.onPage<View>(id).performClick()

    @Test
    fun newInstallLogsInWithEmailAndRestartGoesHome() {
        // With no stored hash the splash starts the pager; started waits for that intent, and
        // launch brings it up.
        launch(SplashScreenActivity::class.java)
        val login = launch(ViewPagerActivity::class.java, started(ViewPagerActivity::class.java))
        type(login, R.id.email_text, ARTIST)
        type(login, R.id.password_text, "artist123")
        // After a successful log-in the app starts the splash again; launching that intent lets it
        // read the stored credentials.
        click(login, R.id.log_in_button)
        launch(SplashScreenActivity::class.java, started(SplashScreenActivity::class.java))
        assertTrue(AccountCredentials.getUserHash().isNotEmpty() && UserDetails.getInstance().hasData())
        assertEquals("Ada", UserDetails.getInstance().user.firstName)
        started(HomeWallActivity::class.java)
        // a restart with the stored credentials goes straight home
        launch(SplashScreenActivity::class.java)
        started(HomeWallActivity::class.java)
    }

    @Test
    fun loginShowsFieldErrorsAndTheServersError() {
        val login = launch(ViewPagerActivity::class.java)
        // With both fields empty, the first click puts the missing-value error on the e-mail
        // field.
        click(login, R.id.log_in_button)
        assertEquals(login.getString(R.string.missing_value_error), login.onPage<EditText>(R.id.email_text).error)
        // This address passes the empty check but fails Utils.checkIfValidEmail, so the error
        // changes to the invalid-email text.
        type(login, R.id.email_text, "artist@talnotec")
        click(login, R.id.log_in_button)
        assertEquals(login.getString(R.string.invalid_email), login.onPage<EditText>(R.id.email_text).error)
        type(login, R.id.email_text, ARTIST)
        // A wrong password passes the local checks, so this error text comes from the server's
        // reply, and no hash gets stored.
        type(login, R.id.password_text, "wrong")
        click(login, R.id.log_in_button)
        waitFor { login.onPage<TextView>(R.id.error_text_view).isShown }
        assertTrue(login.onPage<TextView>(R.id.error_text_view).text.contains("Wrong email or password"))
        assertTrue(AccountCredentials.getUserHash().isEmpty())
    }

    @Test
    fun forgotPasswordSendsTheCodeAndTheLinkSetsANewPassword() {
        val login = launch(ViewPagerActivity::class.java)
        click(login, R.id.forgot_password_button)
        type(login, R.id.email_text, FAN)
        click(login, R.id.send_code_button)
        // The pager reaches page 2, the code-sent page, only after the server has answered the
        // send-code request.
        waitFor { pager(login).currentItem == 2 }
        assertTrue(texts(login).contains(login.getString(R.string.code_sent_title)))

        // The server keeps each issued code in codes, keyed by address, so the link carries the
        // same code a mailed link would.
        val link = Uri.parse("https://talnotec.app/password_reset?email=$FAN&code=${server.codes[FAN]}")
        // A fresh pager activity with the link as its data opens on the set-password page, not on
        // the login page.
        val reset = launch(ViewPagerActivity::class.java, Intent(app, ViewPagerActivity::class.java).setData(link))
        type(reset, R.id.password_text, "newpass1")
        click(reset, R.id.set_password_button)
        started(SplashScreenActivity::class.java)
        assertEquals("Finn", UserDetails.getInstance().user.firstName)
        // A direct API log-in with the MD5 of the new password confirms that the server now holds
        // the changed password.
        val relogin = TalnoTecApp.apiServiceInstance.emailLogin(FAN, com.talnotec.app.utility.Utils.md5Hash("newpass1"), "email")
        assertTrue(relogin.toBlocking().first().userHash.isNotEmpty())
    }

    @Test
    fun signUpSendsTheCodeAndTheLinkCreatesTheAccount() {
        // This address is not seeded on the server, so the sign-up creates a new account.
        val email = "new@talnotec.test"
        val start = launch(ViewPagerActivity::class.java)
        // The sign-up button is found on the activity itself, not through onPage.
        start.findViewById<View>(R.id.sign_up_button).performClick()
        type(start, R.id.email_text, email)
        click(start, R.id.continue_button)
        waitFor { pager(start).currentItem == 2 }

        val link = Uri.parse("https://talnotec.app/signup?email=$email&code=${server.codes[email]}")
        val details = launch(ViewPagerActivity::class.java, Intent(app, ViewPagerActivity::class.java).setData(link))
        type(details, R.id.first_name_text, "Nora")
        type(details, R.id.last_name_text, "Newcomer")
        type(details, R.id.password_text, "nora1234")
        click(details, R.id.sign_up_button)
        // The success text is shown on the details screen before the app moves on to the splash.
        waitFor { texts(details).contains(details.getString(R.string.sign_up_success)) }
        started(SplashScreenActivity::class.java)
        assertEquals("Nora", UserDetails.getInstance().user.firstName)
    }

    @Test
    fun signUpInInvitationModeNeedsAValidCode() {
        // Switching invitationMode on in the server's appEnv makes the sign-up page show the
        // invitation code field.
        server.state.getAsJsonObject("appEnv").addProperty("invitationMode", true)
        val start = launch(ViewPagerActivity::class.java)
        start.findViewById<View>(R.id.sign_up_button).performClick()
        type(start, R.id.email_text, "invited@talnotec.test")
        waitFor { start.onPage<View>(R.id.invitation_code_text).isShown }
        // An empty code fails locally with the missing-value error; "NOPE" then fails on the
        // server, and only "WELCOME" leads on to page 2.
        click(start, R.id.continue_button)
        assertEquals(start.getString(R.string.missing_value_error), start.onPage<TextView>(R.id.error_text).text)
        type(start, R.id.invitation_code_text, "NOPE")
        click(start, R.id.continue_button)
        waitFor { start.onPage<TextView>(R.id.error_text).text.contains("not valid") }
        type(start, R.id.invitation_code_text, "WELCOME")
        click(start, R.id.continue_button)
        waitFor { pager(start).currentItem == 2 }
        assertTrue(server.codes.containsKey("invited@talnotec.test"))
    }

    @Test
    fun reauthorisationWithAnUnknownHashLogsOut() {
        signIn()
        // From here on, bindService for the media browser action fails in this test.
        shadowOf(app).declareActionUnbindable("android.media.browse.MediaBrowserService")
        val screen = launch(HelpActivity::class.java)
        // The server knows no such hash, so authorizeUser's request is rejected; the app then
        // clears the stored hash and starts the splash.
        AccountCredentials.persistUserHash(app, "no-such-hash")
        screen.authorizeUser()
        started(SplashScreenActivity::class.java)
        assertTrue(AccountCredentials.getUserHash().isEmpty())
    }
}
