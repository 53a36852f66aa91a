/*
 * Shows the stored push token and checks whether the user will actually see notifications: on
 * Android O and later it looks at both the app-wide switch and the importance of the app's
 * channel, and below O only at the app-wide switch. The result becomes guidance text with tappable
 * links into system notification settings. The help button runs a chain of calls: fetch the
 * Firebase token, unregister, save the token, send it, then request a test notification. Each step
 * starts the next from its success callback, and each failure callback ends the chain with an
 * error dialog. The button is enabled only in some states, and later network callbacks can change
 * it again.
 */
package com.talnotec.app.main.helpNotifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.talnotec.app.R
import com.talnotec.app.common.BaseFragment
import com.talnotec.app.databinding.HelpNotificationsFragmentBinding
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.fcm.FCMMain
import com.talnotec.app.fcm.FirebaseProvider
import com.talnotec.app.fcm.TalnoTecFirebaseMessagingService
import com.talnotec.app.main.livestream.FirebaseProviderImpl
import com.talnotec.app.main.livestream.SendTokenDeviceStatus
import com.talnotec.app.main.livestream.TestNotificationsStatus
import com.talnotec.app.main.livestream.UnregisterDeviceStatus
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.Utils
import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as the status listener for all three provider calls, so every step of the registration
 * chain reports back into these overrides.
 */
class HelpNotificationsFragment : BaseFragment(), UnregisterDeviceStatus, SendTokenDeviceStatus, TestNotificationsStatus {

    private lateinit var binding: HelpNotificationsFragmentBinding
    /**
     * Shared between the chain steps. It is overwritten by the stored value on every onResume and
     * by the freshly fetched token when the chain starts.
     */
    var token: String? = null
    private val mFirebaseProvider: FirebaseProvider = FirebaseProviderImpl()
    var snackbarHelper: SnackbarHelper? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = HelpNotificationsFragmentBinding.inflate(inflater, container, false)
        snackbarHelper = SnackbarHelper(requireActivity())
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The progress bar shown here stays visible until a failure, a no-network callback, a
        // network-down event or the final test-notification success hides it.
        binding.helpNotifications.setOnClickListener {
            binding.progressBar.visibility = View.VISIBLE
            registerDeviceIfNeeded()
        }

    }

    override fun onResume() {
        super.onResume()
        // Read on each resume so the label matches the token saved by the last successful
        // unregister.
        token = PersistedPreferences.getInstance().getToken(context)
        binding.tokenTextView.text = token
        var notificationManagerCompat: NotificationManagerCompat?
        val nm = requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        //android O versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = nm.getNotificationChannel(TalnoTecFirebaseMessagingService.CHANNEL_ID)
            notificationManagerCompat = NotificationManagerCompat.from(requireActivity())
            // When the app-wide switch is off, the channel importance is never checked and the
            // button stays disabled.
            if (!areNotificationsEnabled(notificationManagerCompat)) {//notification disabled
                updateUiAndNavigateUser(channel, false, false)
            } else if (channel.importance == NotificationManager.IMPORTANCE_HIGH) {//notification enabled and channel importance is HIGH
                updateUiAndNavigateUser(channel, true, true)
                // Runs after updateUiAndNavigateUser on purpose, because that call first resets
                // the button to disabled on O and later. Reversing the order would always leave it
                // disabled.
                if (Utils.isConnectedToInternet()) {
                    enableNotificationsButton(true)
                } else {
                    enableNotificationsButton(false)
                }
            } else {//notification channel importance is not HIGH
                updateUiAndNavigateUser(channel, true, false)
            }
            //pre-android O versions
        } else {
            notificationManagerCompat = NotificationManagerCompat.from(requireActivity())
            if (areNotificationsEnabled(notificationManagerCompat)) {//notification enabled
                // Below O the settingsOK flag does not change the text. Only the button state
                // differs between the two branches.
                updateUiAndNavigateUser(null, false, true, true)
                enableNotificationsButton(true)
            } else {//notification disabled
                updateUiAndNavigateUser(null, false, false, false)
                enableNotificationsButton(false)
            }
        }
    }

    private fun areNotificationsEnabled(notificationManager: NotificationManagerCompat): Boolean {
        return notificationManager.areNotificationsEnabled()
    }

    /*
 * updates the Device Settings copy with links to the notification settings screens
 */

    private fun updateUiAndNavigateUser(
        channel: NotificationChannel?,
        enabledParent: Boolean,
        settingsOK: Boolean,
        aboveO: Boolean = true
    ) {
        // The span offsets below are tied to these exact literals. Editing the wording without
        // updating them moves the links, and an end past the string length makes setSpan throw.
        val styledText: SpannableString =
            if (!aboveO) {
                SpannableString("Please go to Notification Settings and ensure your notification permissions are turned on. If enabled, turn Silent Delivery off")
            } else if (settingsOK) {
                SpannableString("Your device Notification Settings seem to be fine")
            } else {
                SpannableString(
                    "Please go to Notification Settings and Allow Notifications, along with the Banner alert type in the Miscellaneous category, to ensure " +
                            "you\u2019ll get our notifications. If enabled, turn Silent Delivery off"
                )
            }
        // Each range covers "Notification Settings". In the second literal, "Your device " is 12
        // characters, giving 12..33. In the other two, "Please go to " is 13 characters, giving
        // 13..34.
        val indexStart = if (settingsOK && aboveO) 12 else 13
        val indexEnd = if (settingsOK && aboveO) 33 else 34
        // This span is attached in every case, so the settings link is tappable whichever message
        // is shown.
        styledText.setSpan(object : ClickableSpan() {

            override fun onClick(theWidget: View) {//open the app notification settings screen
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val settingsIntent =
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().packageName)
                    startActivity(settingsIntent)
                } else {
                    // Below O the same settings action is sent by its string name. The package is
                    // put under two different keys, and the uid is added as well.
                    val settingsIntent = Intent()
                    settingsIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    settingsIntent.putExtra("app_package", requireActivity().packageName)
                    settingsIntent.putExtra(
                        "app_uid",
                        requireActivity().applicationInfo.uid
                    )

                    settingsIntent.putExtra(
                        "android.provider.extra.APP_PACKAGE",
                        requireActivity().packageName
                    )
                    startActivity(settingsIntent)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(requireActivity(), R.color.blackColor)
            }
        }, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Only acts on O and later. It is attached only when a channel exists, so tapping it opens
        // that channel's own settings page.
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(theWidget: View) {//open the channel notification settings screen on O and higher
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val settingsIntent =
                        Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().packageName)
                            .putExtra(Settings.EXTRA_CHANNEL_ID, channel?.id)
                    startActivity(settingsIntent)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(requireActivity(), R.color.blackColor)
            }
        }

        // Only the third literal is used here. Offset 100 follows "Please go to Notification
        // Settings and Allow Notifications, along with the Banner alert type in the ", and
        // 100..122 covers "Miscellaneous category".
        if (channel != null && aboveO && !settingsOK) {
            styledText.setSpan(clickableSpan, 100, 122, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without a link movement method, the TextView does not deliver taps to ClickableSpans.
        binding.deviceSettings.movementMethod = LinkMovementMethod.getInstance()
        binding.deviceSettings.text = styledText
        // Callers on O and later that want the button enabled must call
        // enableNotificationsButton(true) after this method, as the HIGH-importance branch does.
        if (aboveO) {//reset button state
            this.enableNotificationsButton(false)
        }
    }

    //enable or disable the notification button
    private fun enableNotificationsButton(enable: Boolean) {
        // The background is swapped together with isEnabled so the button looks disabled when taps
        // are ignored.
        if (enable) {
            binding.helpNotifications.setBackgroundResource(R.drawable.rounded_corner_background_primary_color)
        } else {
            binding.helpNotifications.setBackgroundResource(R.drawable.rounded_corner_background_gray)
        }
        binding.helpNotifications.isEnabled = enable
    }

    /*
   * fetches the FCM token and registers the device with the server
   */
    private fun registerDeviceIfNeeded() {
        // Starts the chain: token, unregister, send token, test notification. The progress bar
        // shown on click is hidden on each failure callback and on the final success. When the
        // token task fails or yields null, it is hidden and an error is shown.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    //keep token as instance var
                    token = task.result
                    // A successful task with a null result falls through to the same error path as
                    // a failed task.
                    if (token != null) {
                        sendRegistrationToServer()
                        return@addOnCompleteListener
                    }
                }
                binding.progressBar.visibility = View.GONE
                activity?.let { ErrorDialog.newInstance(it).displayError(it.getString(R.string.something_went_wrong)) }
            }
    }

    private fun sendRegistrationToServer() {
        // Does nothing when the token is null. The progress bar would then stay visible, but
        // registerDeviceIfNeeded calls this only after checking for null.
        token?.let {
            mFirebaseProvider.unregister(it, requireContext(), this)
        }
    }

    override fun onUnregisterFailed(message: String, uuid: String) {
        binding.progressBar.visibility = View.GONE
        // Any exception thrown while building or showing the dialog is logged rather than
        // propagated. Nothing is logged when the exception has no message.
        try {
            ErrorDialog.newInstance(activity).displayError(Utils.getErrorMessageOrDefault(message, R.string.something_went_wrong, activity))
        } catch (e: Exception) {
            if (e.message != null) {
                Log.e("Error dialog", e.message!!)
            }
        }
    }

    override fun onUnregisterSuccess(success: String) {
        // Saved before re-sending so the next onResume shows the new token; skipped once the
        // screen is gone.
        activity?.let { PersistedPreferences.getInstance().saveToken(it, token) }
        // Runs in the fragment's lifecycle scope, so the pending send is cancelled if the fragment
        // is destroyed during the 100 ms delay.
        lifecycleScope.launch {
            delay(100)
            // The non-null assertion relies on the token set when the chain started.
            mFirebaseProvider.sendToken(token!!, FCMMain.FCM_NETWORK, requireContext(), this@HelpNotificationsFragment)
        }
    }

    override fun onSendTokenFailed(message: String, uuid: String) {
        binding.progressBar.visibility = View.GONE
        try {
            ErrorDialog.newInstance(activity).displayError(Utils.getErrorMessageOrDefault(message, R.string.something_went_wrong, activity))
        } catch (e: Exception) {
            if (e.message != null) {
                Log.e("Error dialog", e.message!!)
            }
        }
    }

    override fun onSendTokenSuccess(success: String) {
        // Second delayed hop: the test notification is requested only after the token was
        // accepted, again with the shared token.
        lifecycleScope.launch {
            delay(100)
            mFirebaseProvider.testNotifications(token!!, this@HelpNotificationsFragment)
        }
    }

    override fun onTestNotificationsFailed(message: String, uuid: String) {
        binding.progressBar.visibility = View.GONE
        try {
            ErrorDialog.newInstance(activity).displayError(Utils.getErrorMessageOrDefault(message, R.string.something_went_wrong, activity))
        } catch (e: Exception) {
            if (e.message != null) {
                Log.e("Error dialog", e.message!!)
            }
        }
    }

    /**
     * End of a successful chain. The text returned by the provider is shown unchanged.
     */
    override fun onTestNotificationsSuccess(success: String) {
        binding.progressBar.visibility = View.GONE
        snackbarHelper?.showSnackBarWithText(success)
    }

    /**
     * Called instead of a failure callback when there is no connection. It only hides the progress
     * bar and shows no dialog.
     */
    override fun onNoNetworkConnection() {
        binding.progressBar.visibility = View.GONE
    }

    /**
     * The link-bearing guidance text is replaced by a plain string resource here. When
     * notifications are off, nothing is changed.
     */
    override fun onNetworkAlive() {
        if (NotificationManagerCompat.from(requireActivity()).areNotificationsEnabled()) {
            binding.deviceSettings.text = getString(R.string.notifications_enabled)
            // A null or empty token keeps the button disabled even with the network back, because
            // the chain needs a token to send.
            if (token != null && token!!.isNotEmpty()) {
                enableNotificationsButton(true)
            } else {
                enableNotificationsButton(false)
            }
        }
    }

    /**
     * Also hides the progress bar, because a chain in flight will not finish successfully without
     * a connection.
     */
    override fun onNetworkDown() {
        super.onNetworkDown()
        binding.progressBar.visibility = View.GONE
        enableNotificationsButton(false)
    }
}
