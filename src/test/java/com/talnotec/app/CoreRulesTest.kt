/*
 * Checks the shared core helpers directly, without the stub server: this class runs under
 * Robolectric alone and reaches the app through TalnoTecApp.getInstance. One test stores a hash
 * and parsed user details and then clears them both. One builds Retrofit HTTP errors to check how
 * messages and the unauthorised flag are derived. One pins the e-mail check and the MD5 digest
 * format.
 */
package com.talnotec.app

import com.google.gson.Gson
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.network.RetrofitException
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

/** Rules of the shared core: credentials and user details, error messages, input checks. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    private val app get() = TalnoTecApp.getInstance()

    /**
     * Builds a failed Retrofit response with the given status and JSON body, wraps it in
     * HttpException and converts it through RetrofitException.from.
     */
    private fun httpError(code: Int, body: String) = RetrofitException.from(
        HttpException(Response.error<Any>(code, ResponseBody.create(MediaType.parse("application/json"), body))))

    @Test
    fun credentialsAndUserDetailsPersistAndClear() {
        assertFalse(UserDetails.getInstance().isLoggedIn)
        AccountCredentials.persistUserHash(app, "hash-1")
        // roleId "5" is the role that the assertion below expects to count as artist or manager
        // and not as free.
        val details = Gson().fromJson("""{"data":{"id":"7","roleId":"5","deletionDate":"1700000000"}}""",
            AuthorizationResponse::class.java)
        PersistedPreferences.getInstance().persistUserDetails(app, details)

        assertEquals("hash-1", AccountCredentials.userHash)
        val user = UserDetails.getInstance()
        assertTrue(user.hasData() && user.isLoggedIn && user.isArtistOrManager && !user.isFree)
        assertEquals("1700000000", user.user.deletionDate)

        // Both the details singleton and the stored credentials are cleared; afterwards the hash
        // reads back as an empty string and the details hold no data.
        UserDetails.clearInstance()
        AccountCredentials.clearAccountCredentials(app)
        assertEquals("", AccountCredentials.getUserHash())
        assertFalse(UserDetails.getInstance().hasData())
    }

    @Test
    fun errorMessagesCarryTheServerTextOrTheErrorId() {
        // With the default key the message is the generic text followed by "Error id:"; a custom
        // text gets the id in parentheses instead. A 401 body's msg replaces both forms.
        assertEquals("Something went wrong. Please try again later. Error id: id-1",
            Utils.errorMessageWithUuid(RuntimeException("boom"), "id-1", "default_message_error_uuid"))
        assertEquals("Could not get your coin balance (id-2)",
            Utils.errorMessageWithUuid(RuntimeException(), "id-2", "Could not get your coin balance"))
        val unauthorized = httpError(401, """{"msg":"Unknown user"}""")
        assertEquals("Unknown user", Utils.errorMessageWithUuid(unauthorized, "id-3", "default_message_error_uuid"))
        assertTrue(Utils.isUnauthorizedRequest(unauthorized))
        assertFalse(Utils.isUnauthorizedRequest(httpError(400, "{}")))
        // A blank message counts as missing, so the given string resource is returned instead.
        assertEquals(app.getString(R.string.something_went_wrong),
            Utils.getErrorMessageOrDefault(" ", R.string.something_went_wrong, app))
    }

    @Test
    fun emailAndPasswordRules() {
        assertTrue(Utils.checkIfValidEmail("fan@example.com"))
        assertFalse(Utils.checkIfValidEmail("fan@example"))
        assertFalse(Utils.checkIfValidEmail(null))
        // The digest is returned as 32 lowercase hex characters.
        assertEquals("5f933566e6a228758725650790720349", Utils.md5Hash("password"))
    }
}
