/*
 * Keeps this device's push token registered with a server through a FirebaseProvider, and can
 * first check that Play services are usable. The stored token and the registered-successfully flag
 * in PersistedPreferences are the shared state. registerDeviceIfNeeded and unregisterDevice read
 * that state, fetch the live token from FirebaseMessaging asynchronously, and then act on it.
 * sendRegistrationToServer decides whether to unregister an old token before saving and sending a
 * new one.
 */
package com.talnotec.app.fcm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talnotec.app.logs.TalnoTecLogger;
import com.talnotec.app.main.livestream.FirebaseProviderImpl;
import com.talnotec.app.main.livestream.SendTokenDeviceStatus;
import com.talnotec.app.main.livestream.UnregisterDeviceStatus;
import com.talnotec.app.sharedpreferences.PersistedPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class FCMMain {
    private static final String TAG = "FCMMain";
    public static final String FCM_NETWORK = "fcm";
    /**
     * Request code handed to the Play services error dialog, so the calling activity can recognise
     * the result of the resolution flow.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    protected Context context;

    /**
     * Used for sending tokens and for unregistering in unregisterDevice; sendRegistrationToServer
     * unregisters an old token through a separate new FirebaseProviderImpl instead.
     */
    private final FirebaseProvider mFirebaseProvider = new FirebaseProviderImpl();

    public FCMMain(Context context) {
        this.context = context;
    }

    /**
     * Returns true only on SUCCESS. A resolvable error shows the dialog and a non-resolvable one
     * finishes the activity, and both of these return false.
     */
    public boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                TalnoTecLogger.i(TAG, "This device is not supported.");
                activity.finish();
            }
            return false;
        }
        return true;
    }

    public void unregisterDevice(Function0<Unit> callback) {
        // With no stored token there is nothing to unregister, so the callback runs at once and no
        // token fetch is made.
        if(PersistedPreferences.getInstance().getToken(context) == null) {
            if(callback != null) {
                callback.invoke();
            }

            return;
        }

        // Unregisters the token FCM currently reports, not the stored one. The callback is reached
        // on every completion path: failure, null token, or after the unregister request.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "unregisterDevice: Failed to get latest FRB token", task.getException());
                        if(callback != null) {
                            callback.invoke();
                        }

                        return;
                    }

                    String token = task.getResult();
                    if (token != null) {
                        mFirebaseProvider.unregister(token, context, new UnregisterDeviceStatus() {
                            @Override
                            public void onUnregisterSuccess(@NotNull String token) { }

                            @Override
                            public void onUnregisterFailed(@NotNull String message, @NotNull String uuid) { }

                            @Override
                            public void onNoNetworkConnection() { }
                        });

                    }
                    // Runs right after the unregister request is dispatched, not when it finishes,
                    // because the status callbacks above are empty.
                    if(callback != null) {
                        callback.invoke();
                    }
                });
    }

    public void registerDeviceIfNeeded() {
        // Fetches and sends a token only while the registered flag is false; once it is set, this
        // does nothing.
        if(!PersistedPreferences.getInstance().getDeviceRegisteredSuccessfully(context)) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "registerDeviceIfNeeded: Failed to get latest FRB token", task.getException());
                            return;
                        }

                        String token = task.getResult();
                        if (token != null) {
                            sendRegistrationToServer(token);
                        }
                    });
        }
    }

    public void sendRegistrationToServer(String newToken) {
        if (newToken != null) {
            String sharedPreferencesToken = PersistedPreferences.getInstance().getToken(context);
            boolean sharedPreferencesDeviceRegisteredSuccessfully = PersistedPreferences.getInstance().getDeviceRegisteredSuccessfully(context);

            // Skips work only when the token equals the stored one and the flag is set. Example:
            // same token with flag false means resend only; a different token means unregister the
            // old one, then save and send the new one.
            if (!(newToken.equals(sharedPreferencesToken) && sharedPreferencesDeviceRegisteredSuccessfully)) {
                if (!newToken.equals(sharedPreferencesToken)) {
                    // A null stored token means a first registration, so there is no old token to
                    // unregister.
                    if(sharedPreferencesToken != null) {
                        new FirebaseProviderImpl().unregister(sharedPreferencesToken, context, new UnregisterDeviceStatus() {
                            @Override
                            public void onUnregisterSuccess(@NotNull String token) { }

                            @Override
                            public void onUnregisterFailed(@NotNull String message, @NotNull String uuid) { }

                            @Override
                            public void onNoNetworkConnection() { }
                        });
                    }
                }

                // The token is saved before the send result is known, and the empty status
                // callbacks mean this class records no success or failure.
                PersistedPreferences.getInstance().saveToken(context, newToken);
                mFirebaseProvider.sendToken(newToken, FCM_NETWORK, context, new SendTokenDeviceStatus() {
                    @Override
                    public void onSendTokenSuccess(@NotNull String token) { }

                    @Override
                    public void onSendTokenFailed(@NotNull String message, @NotNull String uuid) { }

                    @Override
                    public void onNoNetworkConnection() { }
                });
            }
        }
    }
}
