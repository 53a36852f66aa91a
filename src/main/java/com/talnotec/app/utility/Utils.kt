/*
 * Gathers stateless helpers called statically from Java and Kotlin: network state and HTTP error
 * handling, text checks and hashing, keyboard and view setup, resource and theme lookups, image
 * request headers, and flags read from PersistedPreferences. Error handling runs in one line:
 * statusCode extracts an HTTP code, serverMessage pulls a message from a Retrofit error body, and
 * errorMessageWithUuid falls back to a string resource formatted with the error id.
 */
package com.talnotec.app.utility

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.ArrayRes
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonParser
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.fcm.NotificationType
import com.talnotec.app.main.billing.IapResponse
import com.talnotec.app.main.homefeed.makepost.PostBundleBuilder
import com.talnotec.app.network.RetrofitException
import com.talnotec.app.sharedpreferences.PersistedPreferences
import retrofit2.HttpException
import java.math.BigInteger
import java.security.MessageDigest

/** The app's shared helpers. */
object Utils {

    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    // Connectivity and errors

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnectedToInternet(): Boolean {
        val manager = TalnoTecApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null with no network, which the == true comparison turns into
        // false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Only RetrofitException (code of its response, if there is one) and HttpException carry a
     * status code; any other or null error gives null.
     */
    private fun statusCode(error: Throwable?): Int? = when (error) {
        is RetrofitException -> error.response?.code()
        is HttpException -> error.code()
        else -> null
    }

    /**
     * Returns false whenever no code can be found, since null never equals an Int.
     */
    @JvmStatic
    fun checkRequestStatusCode(error: Throwable?, code: Int): Boolean = statusCode(error) == code

    @JvmStatic
    fun isUnauthorizedRequest(error: Throwable?): Boolean = checkRequestStatusCode(error, 401)

    /**
     * The message shown for a failed request: the server's own message when it sent one, else
     * [default] (a string resource name, or a text) with the error id [uuid] added.
     */
    @JvmStatic
    fun errorMessageWithUuid(error: Throwable?, uuid: String, default: String): String {
        serverMessage(error)?.let { return it }
        val context = TalnoTecApp.getInstance()
        // getIdentifier returns 0 when no string resource has that name. The name of an existing
        // resource yields its text formatted with the uuid; a plain sentence yields "sentence
        // (uuid)".
        val id = context.resources.getIdentifier(default, "string", context.packageName)
        return if (id != 0) context.getString(id, uuid) else "$default ($uuid)"
    }

    private fun serverMessage(error: Throwable?): String? {
        // Only RetrofitException bodies are read; other errors yield null.
        val body = (error as? RetrofitException)?.errorBody ?: return null
        return try {
            val json = JsonParser().parse(body).asJsonObject
            // Keys are tried in the order msg, message, error; the first primitive, non-blank
            // value wins, so objects, arrays and blank strings are skipped.
            listOf("msg", "message", "error").firstNotNullOfOrNull { key ->
                json.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
            }
        } catch (e: RuntimeException) {
            null
        }
    }

    /** [message], or the text of [defaultRes] when there is none. */
    @JvmStatic
    fun getErrorMessageOrDefault(message: String?, @StringRes defaultRes: Int, context: Context?): String =
        if (!message.isNullOrBlank()) message
        else (context ?: TalnoTecApp.getInstance()).getString(defaultRes)

    /** Records [error] in Crashlytics under the id shown to the user and the place it happened. */
    @JvmStatic
    fun sendExceptionDetailsToFirebase(error: Throwable?, uuid: String, details: String) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey("error_uuid", uuid)
        crashlytics.setCustomKey("error_details", details)
        // A null error is recorded as a new Exception carrying the details text, so a report is
        // still made.
        crashlytics.recordException(error ?: Exception(details))
    }

    // Text and input

    @JvmStatic
    fun checkIfValidEmail(email: String?): Boolean = email != null && EMAIL.matches(email)

    @JvmStatic
    fun md5Hash(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        // %032x pads to 32 lowercase hex digits, keeping leading zeros that BigInteger drops;
        // signum 1 keeps a digest with a high first bit positive.
        return String.format("%032x", BigInteger(1, digest))
    }

    @JvmStatic
    fun setErrorToEditText(editText: EditText, message: String) {
        editText.error = message
        editText.requestFocus()
    }

    @JvmStatic
    fun hideSoftInput(activity: Activity?) {
        // Without an activity or a focused view there is no window token, so nothing is hidden.
        val view = activity?.currentFocus ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Touching anything but a text field hides the keyboard. */
    @JvmStatic
    @SuppressLint("ClickableViewAccessibility")
    fun setupUI(view: View, activity: Activity?) {
        // Text fields get no listener, so touching them does not hide the keyboard.
        if (view !is EditText) {
            view.setOnTouchListener { _, _ ->
                hideSoftInput(activity)
                // Returning false leaves the touch unconsumed, so clicks and scrolling still reach
                // the view.
                false
            }
        }
        if (view is ViewGroup) {
            // Recurses through every current descendant; views added later get no listener.
            for (i in 0 until view.childCount) setupUI(view.getChildAt(i), activity)
        }
    }

    @JvmStatic
    fun displayToastMessage(context: Context?, @StringRes message: Int) {
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    // Resources

    @JvmStatic
    fun getArrayValue(@ArrayRes array: Int, context: Context): List<String> =
        context.resources.getStringArray(array).toList()

    @JvmStatic
    fun getAppVersion(activity: Activity?): CharSequence {
        val context = activity ?: TalnoTecApp.getInstance()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /**
     * Without an activity the system resources' display metrics are used.
     */
    @JvmStatic
    @JvmOverloads
    fun getScreenWidth(activity: Activity? = null): Int =
        (activity?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

    @JvmStatic
    fun wrapDrawable(context: Context?, @DrawableRes drawable: Int): Drawable? {
        // mutate gives this drawable its own state, so later tinting does not change other
        // drawables loaded from the same resource.
        val source = context?.let { ContextCompat.getDrawable(it, drawable) } ?: return null
        return DrawableCompat.wrap(source.mutate())
    }

    @JvmStatic
    fun applyTintColor(drawable: Drawable?, color: Int) {
        drawable?.let { DrawableCompat.setTint(it, color) }
    }

    @JvmStatic
    fun themeAttributeToColor(@AttrRes attribute: Int, context: Context?): Int {
        val value = TypedValue()
        // A null context or theme gives 0; an unresolved attribute leaves the value empty and also
        // ends in 0.
        context?.theme?.resolveAttribute(attribute, value, true) ?: return 0
        // A colour given as a resource reference is loaded from that resource; a literal colour is
        // already in value.data.
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    /**
     * An image address with the user hash header the server's media need; a relative path is on
     * the server, other local files stay as they are.
     */
    @JvmStatic
    fun addHeadersToGlideUri(uri: Uri): Any {
        val url = when (uri.scheme) {
            "http", "https" -> uri.toString()
            null -> TalnoTecApp.serverUrl + uri.toString().removePrefix("/")
            else -> return uri
        }
        // Adds the user hash, read at call time, as the userHash header.
        return GlideUrl(url, LazyHeaders.Builder()
            .addHeader("userHash", AccountCredentials.getUserHash())
            .build())
    }

    // Account, environment and geofences

    @JvmStatic
    fun getUserHash(context: Context?): String = AccountCredentials.getUserHash()

    /** The artist's web address (the universal links host). */
    @JvmStatic
    fun getUserSlug(context: Context): String = "https://" + context.getString(R.string.universal_links_host)

    /**
     * A missing key gives false here and for getHasSubscriptions, but true for the first-time
     * geofence flag.
     */
    @JvmStatic
    fun getSlugWebHas3(context: Context): Boolean =
        bool(context, "artist_has_web_3", false)

    @JvmStatic
    fun getHasSubscriptions(context: Context): Boolean =
        bool(context, "artist_has_subscriptions", false)

    /** The artist's geofences as stored JSON, null before the app environment gave any. */
    @JvmStatic
    fun getGeoFences(context: Context?): String? =
        context?.let { PersistedPreferences.getInstance().getStringValue(it, "artist_geo_fences", "").ifEmpty { null } }

    @JvmStatic
    fun getFirstTimeGeofencesRegistered(context: Context): Boolean =
        bool(context, "geofences_first_time_registered", true)

    /** Whether the app already has the location access that geofencing needs. */
    @JvmStatic
    fun getUserAccessLocation(context: Context): Boolean {
        fun granted(permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        // Fine location is always required; background location is also required from Android 10
        // (Q) on, where it is a separate permission.
        return granted(Manifest.permission.ACCESS_FINE_LOCATION) &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
    }

    @JvmStatic
    fun openURL(activity: Activity?, uri: Uri) {
        // startActivity throws ActivityNotFoundException if no app handles the URI; a null
        // activity does nothing.
        activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    @JvmStatic
    fun cancelAllNotifications(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }

    /** A push message's type, by its "type" value. */
    @JvmStatic
    fun getNotificationType(data: Map<String, String>): NotificationType =
        NotificationType.values().firstOrNull { it.rawValue == data["type"] } ?: NotificationType.UNKNOWN

    @JvmStatic
    fun billingResponseCodeToEnum(code: Int): IapResponse = IapResponse.fromCode(code)

    /** The make-a-post arguments that edit [post]. */
    @JvmStatic
    fun configurePostBundle(post: Post): Bundle = PostBundleBuilder()
        .mediaType(post.mediaType)
        .ratio(post.ratio)
        .postId(post.id)
        .message(post.message)
        .mediaUrl(post.mediaUrl)
        .build()

    private fun bool(context: Context, key: String, default: Boolean) =
        PersistedPreferences.getInstance().getBooleanValue(context, key, default)
}
