/*
 * Pairs each Play Billing response code with a message for the user. fromCode turns a raw code
 * back into a constant, so callers can show response.message without their own lookup table.
 */
package com.talnotec.app.main.billing;

import com.android.billingclient.api.BillingClient;

/**
 * Play Billing response codes as an enum, with the message shown to the user.
 */
public enum IapResponse {
    OK(BillingClient.BillingResponseCode.OK, "OK"),
    USER_CANCELED(BillingClient.BillingResponseCode.USER_CANCELED, "The purchase was cancelled."),
    SERVICE_UNAVAILABLE(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "The store service is unavailable."),
    BILLING_UNAVAILABLE(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "Billing is unavailable."),
    ITEM_UNAVAILABLE(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "This product is unavailable."),
    DEVELOPER_ERROR(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "The purchase request was invalid."),
    ERROR(BillingClient.BillingResponseCode.ERROR, "The store reported an error."),
    ITEM_ALREADY_OWNED(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "You already own this product."),
    ITEM_NOT_OWNED(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "You do not own this product."),
    SERVICE_DISCONNECTED(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "The store service is disconnected."),
    SERVICE_TIMEOUT(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "The store did not answer in time."),
    FEATURE_NOT_SUPPORTED(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "This feature is not supported.");

    /**
     * The raw BillingClient.BillingResponseCode value. fromCode matches on it.
     */
    public final int code;
    public final String message;

    IapResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Unknown codes map to ERROR. */
    public static IapResponse fromCode(int code) {
        // Scans all twelve constants in declaration order and returns the first one whose code is
        // equal.
        for (IapResponse response : values()) {
            if (response.code == code) return response;
        }
        // A code with no constant gives ERROR and its generic message, so fromCode never returns
        // null.
        return ERROR;
    }
}
