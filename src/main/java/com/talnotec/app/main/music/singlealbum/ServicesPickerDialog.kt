/*
 * Presents a bottom-sheet chooser for opening one media item in an external music service or
 * playing it in the app. Callers first fill the four service URIs, usually through setServicesUri,
 * and then call show. show inflates a fresh layout, builds a new BottomSheetDialog, hides each
 * button whose URI is empty and wires the listeners, and setPlayInAppButtonListener must follow
 * it. The Spotify and Google buttons open their app by scheme when its package is installed and
 * otherwise fall back to a browser intent with the raw URI. Dismissing the sheet clears all four
 * URIs, so they must be set again before the next show.
 */
package com.talnotec.app.main.music.singlealbum

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat.startActivity
import com.talnotec.app.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class ServicesPickerDialog : LinearLayout {
    private lateinit var alertDialog: BottomSheetDialog
    private lateinit var appleButton: Button
    private lateinit var talnotecButton: Button
    private lateinit var googleButton: Button
    private lateinit var spotifyButton: Button
    private lateinit var cancelDialogButton: Button
    /**
     * An empty string means the service has no URI, and its button is hidden when show runs.
     */
    var appleServiceUri = ""
    var talnotecServiceUri = ""
    var googleServiceUri = ""
    var spotifyServiceUri = ""
    /**
     * mediaItem and position are passed as they stand at tap time to the play-in-app callback.
     */
    var mediaItem: MediaBrowserCompat.MediaItem? = null
    var position = 0
    private lateinit var playInAppCallback: PlayInAppCallback

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Each call replaces the button fields and the dialog, so listeners from an earlier show do
     * not carry over. Each URI is passed by value here, so a listener keeps the URI seen at show
     * time even after dismiss clears the field.
     */
    private fun createAlertDialogForView(context: Context) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_service_items, null, false)
        initViews(dialogView)
        alertDialog = BottomSheetDialog(context)
        alertDialog.setContentView(dialogView)
        handleButtonsVisibility()
        setOnDismissListener()
        setSpotifyButtonClickListeners(spotifyServiceUri)
        setAppleMusicButtonClickListeners(appleServiceUri)
        setGoogleMusicButtonClickListeners(googleServiceUri)
        setCancelButtonClickListener()
    }

    fun show() {
        createAlertDialogForView(context)
        alertDialog.show()
    }

    private fun initViews(dialogView: View) {
        appleButton = dialogView.findViewById(R.id.appleButton)
        talnotecButton = dialogView.findViewById(R.id.talnotecButton)
        googleButton = dialogView.findViewById(R.id.googleButton)
        spotifyButton = dialogView.findViewById(R.id.spotifyButton)
        cancelDialogButton = dialogView.findViewById(R.id.cancelDialogButton)
    }

    private fun handleButtonsVisibility() {
        setViewVisibility(appleButton, appleServiceUri.isNotEmpty())
        setViewVisibility(talnotecButton,  talnotecServiceUri.isNotEmpty())
        setViewVisibility(googleButton,googleServiceUri.isNotEmpty())
        setViewVisibility(spotifyButton,  spotifyServiceUri.isNotEmpty())
    }

    private fun setViewVisibility(view: View, isVisible: Boolean) {
        view.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun setOnDismissListener() {
        // Runs on every dismissal, including the ones triggered by the button handlers. A later
        // show without fresh URIs therefore displays no service buttons.
        alertDialog.setOnDismissListener{
            appleServiceUri =  ""
            talnotecServiceUri =  ""
            googleServiceUri =  ""
            spotifyServiceUri =  ""
        }
    }

    /**
     * This needs talnotecButton, which exists only after show() has inflated the view. Call it after
     * every show(), because each show creates a fresh button with no listener.
     */
    fun setPlayInAppButtonListener(playInAppCallback: PlayInAppCallback) {
        talnotecButton.setOnClickListener {
            // The callback is stored only once the button is tapped, not when the listener is set.
            this.playInAppCallback = playInAppCallback
            playInAppCallback.playInApp(mediaItem, position)
            alertDialog.dismiss()
        }
    }

    private fun setSpotifyButtonClickListeners(spotifyTrackUri: String) {
        spotifyButton.setOnClickListener{
            openTrackInSpotifyApp(spotifyTrackUri)
            alertDialog.dismiss()
        }
    }

    private fun setAppleMusicButtonClickListeners(appleMusicTrackUri: String) {
        appleButton.setOnClickListener{
            openTrackInAppleMusicApp(appleMusicTrackUri)
            alertDialog.dismiss()
        }
    }

    private fun setGoogleMusicButtonClickListeners(googleMusicTrackUri: String) {
        googleButton.setOnClickListener {
            openTrackInGoogleMusicApp(googleMusicTrackUri)
            alertDialog.dismiss()
        }
    }

    private fun setCancelButtonClickListener() {
        cancelDialogButton.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    private fun openTrackInSpotifyApp(trackUri: String) {
        val packageManager: PackageManager = context.packageManager
        // Chooses the app scheme or the browser by whether the package is installed.
        if (isPackageInstalled("com.spotify.music", packageManager)) {
            launchThirdPartyAppActivity(trackUri, "spotify")
        } else {
            openBrowserActivity(trackUri)
        }
    }

    private fun openTrackInAppleMusicApp(trackUri: String) {
        openBrowserActivity(trackUri)
    }

    private fun openTrackInGoogleMusicApp(trackUri: String) {
        val packageManager: PackageManager = context.packageManager
        if (isPackageInstalled("com.google.android.store", packageManager)) {
            launchThirdPartyAppActivity(trackUri, "google")
        } else {
            openBrowserActivity(trackUri)
        }
    }

    private fun launchThirdPartyAppActivity(trackUri: String, appName: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        // For a trackUri whose path ends in /abc this builds spotify:album:abc, dropping the
        // scheme, host and query of the original URI.
        intent.data = Uri.parse("$appName:album:${getAlbumIdSubStringFromUri(trackUri)}")
        // NEW_TASK lets the activity start from a context that is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(context, intent, null)
    }

    private fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            // Flags 0 request no extra package details. Only whether NameNotFoundException is
            // thrown decides the result.
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Uses the stored URI as it is, without the scheme rewrite that the installed-app path
     * applies.
     */
    private fun openBrowserActivity(uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        startActivity(context, intent, null)
    }

    // Last path segment of the uri, used as the album id
    private fun getAlbumIdSubStringFromUri(trackUri: String): String? {
        // For path /album/abc, lastIndexOf('/') is 6 and substring(7) gives abc. A URI with no
        // path yields null.
        return Uri.parse(trackUri).path?.substring(Uri.parse(trackUri).path!!.lastIndexOf('/') + 1)
    }

    fun setServicesUri(mediaItem: MediaBrowserCompat.MediaItem) {
        // extras!! throws if the item has no extras bundle. A key that is absent leaves the field
        // unchanged, so an earlier value, or the empty string after a dismiss, stays in place.
        if (mediaItem.description.extras!!.getString("Apple Music") != null) {
            appleServiceUri = mediaItem.description.extras?.getString("Apple Music") ?: ""
        }

        if (mediaItem.description.extras!!.getString("Talnotec") != null) {
            talnotecServiceUri = mediaItem.description.extras?.getString("Talnotec") ?: ""
        }

        if (mediaItem.description.extras!!.getString("Google Music") != null) {
            googleServiceUri = mediaItem.description.extras?.getString("Google Music") ?: ""
        }

        if (mediaItem.description.extras!!.getString("Spotify") != null) {
            spotifyServiceUri = mediaItem.description.extras?.getString("Spotify") ?: ""
        }
    }
}
