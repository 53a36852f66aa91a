/*
 * Holds one process-wide AuthorizedUser loaded from PersistedPreferences and answers login and
 * role questions from it. getInstance rebuilds the instance whenever the TalnoTecApp instance
 * differs from the one it was loaded for. clearInstance clears the stored details and drops the
 * instance, so the next getInstance loads again from the preferences. Role checks parse the role
 * id as an integer.
 */
package com.talnotec.app.utility;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talnotec.app.TalnoTecApp;
import com.talnotec.app.account.AccountCredentials;
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse;
import com.talnotec.app.data.models.response.authentication.AuthorizedUser;
import com.talnotec.app.sharedpreferences.PersistedPreferences;

/**
 * The authorised user, loaded from the persisted user details. Roles: "0" free fan, "1" to "4"
 * subscribed fans, "5" and above artists and managers.
 */
public class UserDetails {

    private static UserDetails instance;
    private static TalnoTecApp loadedFor;

    private AuthorizedUser user = new AuthorizedUser();
    private boolean hasData;
    private String userEmail;

    public static synchronized UserDetails getInstance() {
        // Comparing with loadedFor reloads the details whenever getInstance sees a different
        // application object.
        if (instance == null || loadedFor != TalnoTecApp.getInstance()) {
            loadedFor = TalnoTecApp.getInstance();
            instance = new UserDetails();
            instance.updateUserData(PersistedPreferences.getInstance().getUserDetails(TalnoTecApp.getInstance()));
        }
        return instance;
    }

    /** Forgets the user, in memory and in the preferences (log out). */
    public static synchronized void clearInstance() {
        PersistedPreferences.getInstance().clearUserDetails(TalnoTecApp.getInstance());
        instance = null;
    }

    /**
     * A null response or one without data leaves the current user and hasData untouched.
     */
    public void updateUserData(@Nullable AuthorizationResponse response) {
        if (response != null && response.getData() != null) {
            user = response.getData();
            hasData = true;
        }
    }

    public boolean hasData() { return hasData; }

    /**
     * Needs both loaded user data and a non-empty stored user hash.
     */
    public boolean isLoggedIn() {
        return hasData && !TextUtils.isEmpty(AccountCredentials.INSTANCE.getUserHash());
    }

    public AuthorizedUser getUser() { return user; }

    public String getId() { return user.getId(); }

    public String getUsername() { return user.getUsername(); }

    public String getPlatform() { return user.getPlatform(); }

    public String getRoleId() { return user.getRoleId(); }

    public void setRoleId(String roleId) { user.setRoleId(roleId); }

    /**
     * An email set through setUserEmail takes precedence over the user's own.
     */
    public String getUserEmail() { return userEmail != null ? userEmail : user.getEmail(); }

    public void setUserEmail(String userEmail) { this.userEmail = userEmail; }

    /**
     * A missing or non-numeric role id counts as 0, so such a user is free and not subscribed.
     */
    private int role() {
        try {
            return Integer.parseInt(user.getRoleId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isFree() { return role() == 0; }

    public boolean isSubscribed() { return role() > 0; }

    public boolean isArtistOrManager() { return role() >= 5; }
}
