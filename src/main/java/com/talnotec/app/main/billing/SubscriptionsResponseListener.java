/*
 * Callback for a store product query. Subscriptions and raw ProductDetails arrive through separate
 * methods, and failures arrive as an IapResponse.
 */
package com.talnotec.app.main.billing;

import com.android.billingclient.api.ProductDetails;
import com.talnotec.app.main.subscriptions.Subscription;

import java.util.List;

/**
 * Answers of BillingManager.queryStoreForAvailableProducts.
 */
public interface SubscriptionsResponseListener {

    void onSubscriptionsRetrieved(List<Subscription> subscriptions);

    void onProductsRetrieved(List<ProductDetails> products);

    void onErrorResponse(IapResponse response);
}
