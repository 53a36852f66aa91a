package com.talnotec.app.fcm;

import android.content.Context;

import com.talnotec.app.main.livestream.AppsVersionStatus;
import com.talnotec.app.main.livestream.SendTokenDeviceStatus;
import com.talnotec.app.main.livestream.TestNotificationsStatus;
import com.talnotec.app.main.livestream.UnregisterDeviceStatus;
import com.talnotec.app.network.OnRxPresenterListener;

import org.jetbrains.annotations.NotNull;

/**
 * Backend calls for push tokens and related data. Results arrive through the status listeners
 * passed in, not through return values. FCMMain passes "fcm" as the network name.
 */
public interface FirebaseProvider extends OnRxPresenterListener {
    /**
     * This method is used to send token to the server or some other
     * fcm system
     *
     * @param token                 - A token
     * @param network               - the push network name
     * @param context               - context
     * @param sendTokenDeviceStatus - status of this send call
     */
    void sendToken(@NotNull String token,
                   @NotNull String network,
                   @NotNull Context context,
                   @NotNull SendTokenDeviceStatus sendTokenDeviceStatus);

    /**
     * This method is used to unregister and delete token to the server or some other
     * fcm system
     *
     * @param oldToken                  - old token we got before
     * @param context                   - context
     * @param unregisterDeviceStatus    - status of this unregister call
     */
    void unregister(@NotNull String oldToken,
                    @NotNull Context context,
                    @NotNull UnregisterDeviceStatus unregisterDeviceStatus);

    /**
     * The result for appVersion is delivered through appsVersionStatus.
     */
    void releaseNotes(@NotNull String appVersion,@NotNull AppsVersionStatus appsVersionStatus);

    /**
     * The result is delivered through testNotificationsStatus.
     */
    void testNotifications(@NotNull String token, @NotNull TestNotificationsStatus testNotificationsStatus);
}
