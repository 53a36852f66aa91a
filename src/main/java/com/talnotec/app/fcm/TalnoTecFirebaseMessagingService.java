package com.talnotec.app.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.talnotec.app.R;
import com.talnotec.app.logs.TalnoTecLogger;
import com.talnotec.app.main.homefeed.HomeWallActivity;
import com.talnotec.app.sharedpreferences.PersistedPreferences;
import com.talnotec.app.utility.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * NOTE: There can only be one service in each app that receives FCM messages. If multiple
 * are declared in the Manifest then the first one will be chosen.
 */
public class TalnoTecFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The keys for values in our json message
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_ID = "id";
    public static final String KEY_URI = "uri";
    public static final String KEY_ASSET = "asset";
    public static final String KEY_TITLE = "title";
    /**
     * The body text is read from "msg". When that is empty, onMessageReceived copies the
     * notification body in under this key.
     */
    public static final String KEY_MESSAGE = "msg";

    /**
     * The data types for the UI & notifications
     */
    public static final String TYPE_POST = "post";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_MENTION = "mention";
    public static final String TYPE_LIKE = "like";
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_COINS_CREDITED = "coins_credited";
    public static final String TYPE_ACCOUNT_UPGRADED = "account_upgraded";
    public static final String TYPE_UNKNOWN = "unknown";
    public static final String TYPE_LIVE_ABORT = "live_abort";

    /**
     * Fixed notification and PendingIntent id for live notifications. A newer live notification
     * replaces the older one instead of stacking beside it.
     */
    public static final int LIVE_BROADCAST_NOTIFICATION_ID = 1000;

    /**
     * The broadcasted update action for UI refresh
     */
    public static final String ACTION = "notification_ui_change";
    private static final String TAG = "FirebaseMessagingService";
    public static final String CHANNEL_ID = "talnotec_channel";
    /**
     * Holds the id of the notification most recently posted. It is overwritten on every
     * notification.
     */
    public static int FCM_REQUEST_CODE;

    /**
     * variables to access the notification manager
     */
    private NotificationManager manager;

    /**
     * FCMMain only stores this service as its context when the service is constructed. The context
     * is used later, from onNewToken.
     */
    private final FCMMain mFCMMain = new FCMMain(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // create the notification channel
        createNotificationChannel();
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> dataMap = remoteMessage.getData();

        TalnoTecLogger.d(TAG, "From: " + from);
        TalnoTecLogger.d(TAG, "Message: " + remoteMessage);

        // A missing sender is only logged. The message is still processed.
        if (remoteMessage.getFrom() == null) {
            String message = "notification sender does not exist";
            TalnoTecLogger.d(TAG, message);
            FirebaseCrashlytics.getInstance().log(message);
        }

        // Without a data map there is nothing to show or broadcast, so both steps are skipped.
        if (dataMap == null) {
            String message = "received notification with empty payload";
            TalnoTecLogger.d(TAG, message);
            FirebaseCrashlytics.getInstance().log(message);
            return;
        }

        boolean isEnabled = PersistedPreferences.getInstance().getBooleanValue(this, "push_notification_enabled", false);
        if (isEnabled) {
            // Copied so the fallback values added below do not change the message's own map.
            // notifyUIChanges receives the original map, so a type that is filled in only here is
            // never broadcast.
            HashMap<String, String> data = new HashMap<>(dataMap);

            // A notification-only message carries its text in the notification body, so that body
            // is used as "msg". The type defaults to unknown because sendNotification shows
            // nothing without a type.
            if (TextUtils.isEmpty(data.get(KEY_MESSAGE))) {
                if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null) {
                    data.put(KEY_MESSAGE, remoteMessage.getNotification().getBody());
                    if (!data.containsKey(KEY_TYPE)) {
                        data.put(KEY_TYPE, TYPE_UNKNOWN);
                    }
                }
            }

            sendNotification(data);
        }

        // The UI broadcast is sent even when push notifications are disabled.
        notifyUIChanges(dataMap);

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // While push notifications are disabled, a new token is not sent to the backend.
        boolean isEnabled = PersistedPreferences.getInstance().getBooleanValue(this, "push_notification_enabled", false);
        if(isEnabled) {
            mFCMMain.sendRegistrationToServer(token);
        }
    }

    /**
     * Mapping json message to the intent and adding what required data we needed
     * to the Intent and then returning the Intent
     *
     * @param data the message payload
     * @return an Intent opening the home wall with the payload as extras
     */
    private Intent createIntentFromData(Map<String, String> data) {
        // type may be null here. sendNotification calls this method only after checking that the
        // type is set.
        String type = data.get(KEY_TYPE);

        // A missing id, asset or uri becomes "" so the activity always finds these extras.
        String id = data.get(KEY_ID);
        if (id == null) {
            id = "";
        }

        String asset = data.get(KEY_ASSET);
        if (asset == null) {
            asset = "";
        }

        String uri = data.get(KEY_URI);
        if (uri == null) {
            uri = "";
        }

        // We can handle all notifications in the [HomeWallActivity]
        // just send the data there
        Intent intent = new Intent(this, HomeWallActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_ASSET, asset);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_URI, uri);
        // An existing HomeWallActivity is reused and receives the intent in onNewIntent.
        // Activities above it are cleared, so no second copy is opened.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param data FCM message body received.
     */
    private void sendNotification(Map<String, String> data) {
        // A message without a type produces no notification.
        if (data.get(KEY_TYPE) != null) {

            String title = data.get(KEY_TITLE);
            if (title == null) {
                title = getResources().getString(R.string.app_name);
            }

            String msg = data.get(KEY_MESSAGE);
            if (msg == null) {
                msg = "";
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Intent intent = createIntentFromData(data);
            NotificationType notificationType = Utils.getNotificationType(data);
            // Live notifications reuse one id. Others use the current time cast to int, which
            // keeps only the low 32 bits and can be negative. Two notifications posted in the same
            // millisecond therefore share an id, and the second replaces the first.
            if (notificationType == NotificationType.LIVE_VIDEO) {
                FCM_REQUEST_CODE = LIVE_BROADCAST_NOTIFICATION_ID;
            } else {
                FCM_REQUEST_CODE = (int) System.currentTimeMillis();
            }
            // FLAG_UPDATE_CURRENT writes the latest extras into any existing PendingIntent with
            // the same id. FLAG_IMMUTABLE is required for apps that target Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, FCM_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // PRIORITY_HIGH applies only below Android 8. From Android 8 on, the channel's
            // IMPORTANCE_HIGH applies instead.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);

            getManager().notify(FCM_REQUEST_CODE, notificationBuilder.build());
        }
    }

    /**
     * Sending a broadcast to provide any new info for our UI
     *
     * @param data the message payload
     */
    private void notifyUIChanges(Map<String, String> data) {

        if (data.get(KEY_TYPE) != null) {

            String type = data.get(KEY_TYPE);

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION);
            broadcastIntent.putExtra(KEY_TYPE, type);
            sendBroadcast(broadcastIntent);

        }

    }

    /**
     * Creating the notification channel used by our notifications
     */
    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+
            if (getManager().getNotificationChannel(CHANNEL_ID) != null) {
                // Channel already exists.
                return;
            }
            // Because of the early return above, this code runs only when the channel is missing.
            // An app cannot change importance or vibration on an existing channel, so changes made
            // here reach only new channels.
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableVibration(true);

            // Add the channel
            getManager().createNotificationChannel(channel);
        }
    }

    /**
     * Return an instance of the NotificationManager.
     *
     * @return NotificationManager
     */
    private NotificationManager getManager() {
        // The manager is looked up once and then cached for later calls.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return manager;
    }
}
