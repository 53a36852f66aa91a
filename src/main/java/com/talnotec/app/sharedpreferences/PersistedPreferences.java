/*
 * Two private SharedPreferences files sit behind one shared instance: the main file holds the
 * authorised user's details, push token, device registration flag, pending purchase tokens, a
 * timestamp and typed values under caller keys, while a second file holds app-version strings.
 * Every access goes through the application context, so the file is the same whichever context a
 * caller passes. Writes use apply, which saves in the background and reports no failure.
 */
package com.talnotec.app.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.talnotec.app.TalnoTecApp;
import com.talnotec.app.account.AccountCredentials;
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse;
import com.talnotec.app.utility.UserDetails;
import com.talnotec.app.utility.Utilities;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's SharedPreferences. App-version notes live in a file of their own so that they
 * outlast a log out.
 */
public class PersistedPreferences {

    private static final String PREFERENCES = "talnotec_preferences";
    private static final String APP_VERSION_PREFERENCES = "talnotec_app_version";
    private static final String KEY_USER_DETAILS = "user_details";
    private static final String KEY_TOKEN = "fcm_token";
    private static final String KEY_DEVICE_REGISTERED = "device_registered_successfully";
    /**
     * Holds a string set of purchase tokens.
     */
    private static final String KEY_PENDING_PURCHASES = "pending_purchase_ids";
    private static final String KEY_LAST_APP_ENV = "last_app_env_timestamp";

    /**
     * The instance has no fields; all data lives in the files.
     */
    private static final PersistedPreferences instance = new PersistedPreferences();

    public static PersistedPreferences getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        // Android caches each preferences file by name, so looking it up on every call does not
        // reload it.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Logs what is known of a user whose id or role is missing, with the screen trail. */
    public static void logInvalidUser() {
        Context context = TalnoTecApp.getInstance();
        UserDetails user = UserDetails.getInstance();
        // Only whether a hash exists is logged, not the hash.
        Log.w("PersistedPreferences", "Invalid user: id=" + user.getId() + " roleId=" + user.getRoleId()
                + " hasHash=" + !AccountCredentials.INSTANCE.getUserHash().isEmpty()
                + " screens=" + Utilities.getScreenLog(context));
    }

    public void persistString(Context context, String key, @Nullable String value) {
        // A null value removes the key, so later reads return their default.
        prefs(context).edit().putString(key, value).apply();
    }

    @NonNull
    public String getStringValue(Context context, String key, @NonNull String defaultValue) {
        String value = prefs(context).getString(key, defaultValue);
        // The extra check keeps the NonNull promise whatever the platform returns.
        return value != null ? value : defaultValue;
    }

    public void persistBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        // Reading a key stored under another type throws ClassCastException.
        return prefs(context).getBoolean(key, defaultValue);
    }

    public void persistInteger(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public int getIntegerValue(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    /** Stores the geofences (JSON) that Utils.getGeoFences reads back. */
    public void persistGeoFences(Context context, String key, String json) {
        // The JSON is stored unchanged as a string under the caller's key.
        persistString(context, key, json);
    }

    public void setLastAppEnvTimestamp(Context context) {
        // Wall-clock milliseconds, so changing the device time shifts comparisons against it.
        prefs(context).edit().putLong(KEY_LAST_APP_ENV, System.currentTimeMillis()).apply();
    }

    public long getLastAppEnvTimestamp(Context context) {
        // 0 means it was never set.
        return prefs(context).getLong(KEY_LAST_APP_ENV, 0L);
    }

    // Pending purchases, by purchase token.

    public boolean purchaseIsAlreadyPending(@Nullable Context context, @Nullable Purchase purchase) {
        // A missing context or purchase counts as not pending.
        if (context == null || purchase == null) return false;
        // Matched by purchase token, so separate Purchase objects for the same purchase agree.
        return prefs(context).getStringSet(KEY_PENDING_PURCHASES, new HashSet<>()).contains(purchase.getPurchaseToken());
    }

    public void savePendingPurchaseId(Context context, @Nullable Purchase purchase) {
        if (purchase == null) return;
        // The returned set must not be modified, so a copy is edited and written back.
        Set<String> ids = new HashSet<>(prefs(context).getStringSet(KEY_PENDING_PURCHASES, new HashSet<>()));
        ids.add(purchase.getPurchaseToken());
        prefs(context).edit().putStringSet(KEY_PENDING_PURCHASES, ids).apply();
    }

    public void removePendingPurchaseId(Context context, Purchase purchase) {
        // Unlike the save, this needs a non-null purchase.
        Set<String> ids = new HashSet<>(prefs(context).getStringSet(KEY_PENDING_PURCHASES, new HashSet<>()));
        ids.remove(purchase.getPurchaseToken());
        prefs(context).edit().putStringSet(KEY_PENDING_PURCHASES, ids).apply();
    }

    // The authorised user's details.

    public void persistUserDetails(@Nullable Context context, AuthorizationResponse response) {
        // Without a context the application instance is used.
        Context target = context != null ? context : TalnoTecApp.getInstance();
        // getUserDetails parses this same Gson JSON back.
        prefs(target).edit().putString(KEY_USER_DETAILS, new Gson().toJson(response)).apply();
        // The in-memory details change at once, even before apply has saved the file.
        UserDetails.getInstance().updateUserData(response);
    }

    @Nullable
    public AuthorizationResponse getUserDetails(Context context) {
        String json = prefs(context).getString(KEY_USER_DETAILS, null);
        // Null when nothing was saved or after clearUserDetails.
        return json == null ? null : new Gson().fromJson(json, AuthorizationResponse.class);
    }

    public void clearUserDetails(Context context) {
        // Only the user details go; token, registration and purchase keys stay.
        prefs(context).edit().remove(KEY_USER_DETAILS).apply();
    }

    // Push token and device registration.

    @Nullable
    public String getToken(@Nullable Context context) {
        // A null context yields null, the same as no saved token.
        return context == null ? null : prefs(context).getString(KEY_TOKEN, null);
    }

    public void saveToken(Context context, @Nullable String token) {
        // Saving null removes the token.
        prefs(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public boolean getDeviceRegisteredSuccessfully(Context context) {
        // False until set, so a fresh install counts as unregistered.
        return prefs(context).getBoolean(KEY_DEVICE_REGISTERED, false);
    }

    public void setDeviceRegisteredSuccessfully(Context context, boolean registered) {
        prefs(context).edit().putBoolean(KEY_DEVICE_REGISTERED, registered).apply();
    }

    // App version (release notes shown per version).

    @NonNull
    public String getAppVersionStringValue(Context context, String key, @NonNull String defaultValue) {
        // Same null fallback as getStringValue, read from the version file.
        String value = context.getApplicationContext().getSharedPreferences(APP_VERSION_PREFERENCES, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
        return value != null ? value : defaultValue;
    }

    public void persistAppVersionString(Context context, String key, String value) {
        // Writes to the version file only, leaving the main file untouched.
        context.getApplicationContext().getSharedPreferences(APP_VERSION_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }
}
