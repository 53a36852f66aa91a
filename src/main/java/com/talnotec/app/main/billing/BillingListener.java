package com.talnotec.app.main.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Callbacks for the products and subscriptions received from the billing library.
 */
public interface BillingListener {

    /**
     * Carries no data. It only signals that subscriptions were received.
     */
    void onSubscriptionsReceived();

    void onProductsReceived(List<ProductDetails> products);
}
