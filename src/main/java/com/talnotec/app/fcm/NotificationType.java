package com.talnotec.app.fcm;

/**
 * Push message types, by the "type" value of the message data.
 */
public enum NotificationType {
    POST("post"),
    COMMENT("comment"),
    MENTION("mention"),
    LIKE("like"),
    LIVE_VIDEO("live"),
    LIVE_ABORT("live_abort"),
    COINS_CREDITED("coins_credited"),
    ACCOUNT_UPGRADED("account_upgraded"),
    UNKNOWN("unknown");

    public final String rawValue;

    NotificationType(String rawValue) {
        this.rawValue = rawValue;
    }
}
