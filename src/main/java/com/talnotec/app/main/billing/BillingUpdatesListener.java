/*
 * Callback interface for billing setup results, service reconnection, purchase updates and
 * purchase errors.
 */
package com.talnotec.app.main.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Connection and purchase results reported by BillingManager.
 */
public interface BillingUpdatesListener {

    void onBillingClientSetupFinished();

    void onBillingClientSetupFailed(String message);

    void onServiceRestarted();

    void onPurchasesUpdated(List<Purchase> purchases);

    /**
     * Receives a failure as an IapResponse, which carries a message for the user.
     */
    void errorProcessingPurchase(IapResponse response);
}
