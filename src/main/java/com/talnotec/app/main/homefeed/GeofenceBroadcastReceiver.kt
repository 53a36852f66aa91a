/*
 * Turns Play services geofence events into local notifications. onReceive decodes the event, drops
 * errors and unknown transition types, then parses the stored fence list from JSON with Gson. For
 * each stored fence whose coordinates exactly equal a triggering geofence, it picks a message and
 * link by transition type and hands them to sendNotification. sendNotification derives a
 * notification id from the fence key and transition, wraps a HomeWallActivity intent carrying the
 * link, and posts only when no active notification already uses that id. getManager caches the
 * NotificationManager in a field shared by both paths.
 */
package com.talnotec.app.main.homefeed

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.talnotec.app.R
import com.talnotec.app.fcm.TalnoTecFirebaseMessagingService
import com.talnotec.app.data.models.authentication.GeoFenceObject
import com.talnotec.app.utility.Utils
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.google.gson.GsonBuilder

class GeofenceBroadcastReceiver : BroadcastReceiver() {
    /**
     * Filled lazily by getManager and then reused for as long as this receiver instance lives.
     */
    private var manager: NotificationManager? = null
    private val TAG = "GeofenceBroadcastReceiv"
    /**
     * Builds and posts one notification; tapping it opens HomeWallActivity with the fence link in
     * the "uri" extra, and CLEAR_TOP with SINGLE_TOP reuse an instance already on top instead of
     * stacking a new one.
     */
    private fun sendNotification(
        context: Context,
        key: String,
        msg: String,
        uri: String,
        geofenceTransition: Int
    ) {
        val appName = context.resources.getString(R.string.app_name)
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val intentAction = Intent(context, HomeWallActivity::class.java).apply {
            putExtra("uri", uri)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        // Request code / notification id: first five digits of the key plus the transition type
        val id = key.filter { it.isDigit() }.let {
            // Example: key "ab12345678" keeps the digits "12345678" and takes "12345"; with an
            // enter transition (1) the id is 12346, and with exit (2) it is 12347, so enter and
            // exit for one fence get separate ids. A key without digits uses the bare transition
            // value, so all such keys share one id per transition.
            if (it.take(5) != "") it.take(5).toInt() + geofenceTransition else geofenceTransition
        }
        // The request code equals the notification id, and FLAG_UPDATE_CURRENT replaces the extras
        // of an earlier PendingIntent with the same code, so the newest link wins.
        val pendingIntent = PendingIntent.getActivity(
            context,
            id/* requestCode */,
            intentAction,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notificationBuilder = NotificationCompat.Builder(context, TalnoTecFirebaseMessagingService.CHANNEL_ID)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(appName)
            .setContentText(msg)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setSound(alarmSound)
            .setContentIntent(pendingIntent)
        var notificationDisplayed = false
        // activeNotifications needs API 23, hence the version check around the duplicate test and
        // the posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager = getManager(context)
            val notifications = manager?.activeNotifications
            if (notifications?.isNotEmpty() == true) {

                notifications.forEach {
                    // An active notification with the same id suppresses a repost.
                    if (it.id == id)
                        notificationDisplayed = true
                }
                if (!notificationDisplayed) {
                    getManager(context)?.notify(id, notificationBuilder.build())
                }
            } else {
                getManager(context)?.notify(id, notificationBuilder.build())
            }
        }
    }

    /**
     * Looks the service up once and stores it in manager; a null context leaves manager null and
     * returns null.
     */
    private fun getManager(context: Context?): NotificationManager? {
        if (manager == null) {
            manager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        }
        return manager
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent gives a null event, which falls through to the else branch below and logs
        // "null".
        val geofencingEvent = if (intent != null) GeofencingEvent.fromIntent(intent) else null
        // An errored event is logged with its readable status text and produces no notification.
        if (geofencingEvent?.hasError() == true) {
            val errorMessage = GeofenceStatusCodes
                .getStatusCodeString(geofencingEvent.errorCode)
            Log.e(TAG, errorMessage)
            return
        }

        // Get the transition type.
        val geofenceTransition = geofencingEvent?.geofenceTransition

        // Test that the reported transition was of interest.
        when (geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER,
            Geofence.GEOFENCE_TRANSITION_DWELL,
            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                // Get the geofences that were triggered.
                // A single event can trigger multiple geofences.
                val triggeringGeofences = geofencingEvent?.triggeringGeofences

                val gson = GsonBuilder().create()

                // The stored fences are decoded on every event, and each one is compared with each
                // triggering geofence.
                val geoFences: Array<GeoFenceObject> =
                    gson.fromJson(Utils.getGeoFences(context), Array<GeoFenceObject>::class.java)

                for (fence in geoFences) {
                    triggeringGeofences?.forEach {
                        // Fences are matched by exact double equality of their coordinates, not by
                        // request id.
                        if (fence.lat == it.latitude && fence.lng == it.longitude) {
                            // With one entry, its message serves every transition; with two, index
                            // 0 is for enter and index 1 for exit. Dwell with two entries, or any
                            // other count, leaves msg empty.
                            val msg = when {
                                fence.ntfs.size == 1 -> fence.ntfs[0].msg
                                fence.ntfs.size == 2 && geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER -> fence.ntfs[0].msg
                                fence.ntfs.size == 2 && geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT -> fence.ntfs[1].msg
                                else -> {
                                    ""
                                }
                            }
                            // Chosen by the same rules as msg, so the message and the link come
                            // from the same entry.
                            val uri = when {
                                fence.ntfs.size == 1 -> fence.ntfs[0].uri
                                fence.ntfs.size == 2 && geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER -> fence.ntfs[0].uri
                                fence.ntfs.size == 2 && geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT -> fence.ntfs[1].uri
                                else -> {
                                    ""
                                }
                            }
                            if (context != null) {
                                // Each match posts, so one event that matches several stored
                                // fences posts several notifications, each deduplicated by its own
                                // id.
                                sendNotification(context, fence.key, msg, uri, geofenceTransition)
                            }
                        }
                    }
                }
                Log.v(TAG, "geofence - Notification generated")

            }
            else -> {
                // Log the error.
                Log.e(TAG, geofenceTransition.toString())
            }
        }
    }

    private fun createIntentFromData(
        context: Context,
        notificationData: Map<String, String>
    ): Intent {
        val intent = Intent(context, HomeWallActivity::class.java)
        val dataType = notificationData["type"]
        val dataId = notificationData["id"] ?: ""
        val dataAsset = notificationData["asset"] ?: ""
        val dataUri = notificationData["uri"] ?: ""

        intent.apply {
            putExtra("type", dataType)
            putExtra("asset", dataAsset)
            putExtra("id", dataId)
            putExtra("uri", dataUri)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        return intent
    }
}
