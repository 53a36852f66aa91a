/*
 * Drives Google Play Billing for the app: connecting the client, querying product details and
 * owned purchases, launching purchase flows, consuming purchases, and forwarding outcomes to a
 * BillingUpdatesListener. Call connect() after construction; setup records mIsServiceConnected,
 * and every request goes through executeServiceRequest, which runs the request at once or
 * reconnects first. Purchases from a purchase flow or from queryPurchases go through the
 * BillingResult overload of onPurchasesUpdated, which filters them by account id into mPurchases.
 * Subscription details must be queried before purchaseSubscription, because the flow looks them up
 * in the list cached in WalletManager.
 */
package com.talnotec.app.main.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.talnotec.app.logs.TalnoTecLogger;
import com.talnotec.app.main.managers.WalletManager;
import com.talnotec.app.main.subscriptions.ProductType;
import com.talnotec.app.main.subscriptions.Subscription;
import com.talnotec.app.utility.UserDetails;
import com.talnotec.app.utility.Utils;
import com.google.common.collect.ImmutableList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener{

    private static final String TAG = "BillingManager";
    /**
     * Base plan ids matched in skuDetailsToSubscriptions; a subscription whose first offer has any
     * other id is left out of the result.
     */
    private static final String MONTHLY_SUBSCRIPTION_PERIOD = "p1m";
    private static final String YEARLY_SUBSCRIPTION_PERIOD = "p1y";
    private final BillingUpdatesListener updatesListener;
    /**
     * Held weakly so the manager does not keep an activity alive; setActivity swaps in a new one,
     * for example after recreation.
     */
    private WeakReference<Activity> weakActivity;
    private BillingClient billingClient;

    /**
     * Sentinel kept in mBillingClientResponseCode until the first setup result arrives.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    /**
     * Purchases kept from the latest successful update; cleared at the start of each OK update and
     * shrunk when a consume succeeds.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    private boolean mIsServiceConnected;
    /**
     * Last setup response code, read by onBillingClientSetupFailed to choose the failure message.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Throws at once if the activity is already gone, because getActivity() supplies the builder's
     * context. No connection is opened until connect().
     */
    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) throws NullPointerException {
        weakActivity = new WeakReference<>(activity);
        billingClient = BillingClient.newBuilder(getActivity())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        this.updatesListener = updatesListener;
    }

    public void connect() {
        // Setup success or failure is forwarded to the listener through the two private relay
        // methods.
        startServiceConnection(this::onBillingClientSetupFinished, this::onBillingClientSetupFailed);
    }

    public void setActivity(Activity activity) {
        weakActivity = new WeakReference<>(activity);
    }

    /**
     * Throws instead of returning null, so callers that launch billing flows fail loudly once the
     * activity has been collected.
     */
    public Activity getActivity() throws NullPointerException {
        Activity activity = weakActivity.get();

        if (activity == null) {
            throw new NullPointerException("Activity does not exist");
        }

        return activity;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-OK code is mapped to an IapResponse and reported as an error. An OK result with a
        // null or empty list clears mPurchases and returns without notifying the listener.
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            mPurchases.clear();
            if (purchases == null || purchases.isEmpty()) {
                return;
            }
            for (Purchase purchase : purchases) {
                // Purchases without an account id, or with an empty one, are kept. Example:
                // current user id "42" keeps a purchase tagged "42" and skips one tagged "7".
                AccountIdentifiers accountIds = purchase.getAccountIdentifiers();
                // Skip purchases made by a different account
                if (accountIds != null && !TextUtils.isEmpty(accountIds.getObfuscatedAccountId())
                        && !UserDetails.getInstance().getId().equals(accountIds.getObfuscatedAccountId())) {
                    continue;
                }
                mPurchases.add(purchase);
            }

            // The listener receives the mPurchases list itself, which later consumes and updates
            // modify.
            onPurchasesUpdated(mPurchases);
        } else {
            errorProcessingPurchase(Utils.billingResponseCodeToEnum(responseCode));
        }
    }

    public void startServiceConnection(final Runnable executeOnSuccess,
                                       final Runnable executeOnFailure) {
        // The listener fires asynchronously. The flag is set before the callbacks run, so a
        // runnable that issues another request executes directly instead of reconnecting again.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                TalnoTecLogger.d(TAG, "Setup finished. Response code: " + responseCode);
                mBillingClientResponseCode = responseCode;

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    mIsServiceConnected = false;
                    if (executeOnFailure != null) {
                        executeOnFailure.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next executeServiceRequest call starts a fresh
                // connection.
                mIsServiceConnected = false;
            }
        });

    }

    public void purchaseSubscription(String productId) throws NullPointerException {
        initiateSubscriptionPurchaseFlow(productId, BillingClient.ProductType.SUBS);
    }

    /**
     * productType is not read. The search covers only the subscription list cached by
     * skuDetailsToSubscriptions, and without a match nothing is launched and the listener is not
     * told. The loop does not break, so the last matching entry wins.
     */
    public void initiateSubscriptionPurchaseFlow(String productId,
                                          @BillingClient.ProductType String productType) throws NullPointerException {
        executeServiceRequest(() -> {
            ProductDetails productDetails = null;
            for (int i = 0; i < WalletManager.getSubscriptionsProductsList().size(); i++) {
                if (productId.equals(WalletManager.getSubscriptionsProductsList().get(i).getProductId())) {
                    productDetails = WalletManager.getSubscriptionsProductsList().get(i);
                }
            }

            if (productDetails != null) {
                // Always uses the first offer's token for the chosen subscription.
                String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(offerToken)
                                .build()
                );

                BillingFlowParams billingFlowParams = BillingFlowParams
                        .newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(UserDetails.getInstance().getId())
                        .build();

                billingClient.launchBillingFlow(getActivity(), billingFlowParams);
            }
        });
    }

    public void initiateConsumablePurchaseFlow(ProductDetails productDetails) {
        executeServiceRequest(() -> {
            TalnoTecLogger.d(TAG, "Launching consumable in-app purchase flow");

            // No offer token is set here, unlike the subscription flow; only the product details
            // are passed.
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(UserDetails.getInstance().getId())
                    .build();

            billingClient.launchBillingFlow(getActivity(), billingFlowParams);
        });
    }

    public void queryPurchases(@BillingClient.ProductType String productType) {
        executeServiceRequest(() -> {
            // Results are handled by onQueryPurchasesFinished, which feeds them into the same
            // filtering path as new purchases.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                    this::onQueryPurchasesFinished
            );
        });
    }

    /**
     * When disconnected, the request becomes the success callback of a new connection and is
     * dropped if setup fails. onServiceRestarted is signalled right after starting, before setup
     * has reported.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable, null);
            onServiceRestarted();
        }
    }

    private void querySkuDetailsAsync(@NonNull String productType,
                                      @NonNull List<String> productList,
                                      @NonNull ProductDetailsResponseListener listener) {

        executeServiceRequest(() -> {
            ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();

            // Builds one Product entry per id, all with the same type.
            for (int i = 0; i < productList.size(); i++) {
                products.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productList.get(i))
                                .setProductType(productType)
                                .build()
                );
            }

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(products)
                            .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                    (BillingResult billingResult, List<ProductDetails> productDetailsResult) -> listener.onProductDetailsResponse(billingResult, productDetailsResult)
            );
        });
    }

    public void queryStoreForAvailableProducts(
            @NonNull final String productType,
            @NonNull List<String> skuList,
            @NonNull SubscriptionsResponseListener callback) {
        // OK results for SUBS are converted to Subscription objects; other types get the raw
        // details. A failure is mapped to an IapResponse for onErrorResponse.
        querySkuDetailsAsync(productType, skuList, (BillingResult billingResult, List<ProductDetails> skuDetailsList) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (productType.equals(BillingClient.ProductType.SUBS)) {
                    callback.onSubscriptionsRetrieved(skuDetailsToSubscriptions(skuDetailsList));
                } else {
                    callback.onProductsRetrieved(skuDetailsList);
                }
            } else {
                callback.onErrorResponse(Utils.billingResponseCodeToEnum(responseCode));
            }
        });
    }

    private List<Subscription> skuDetailsToSubscriptions(List<ProductDetails> skuDetailsList) {
        List<Subscription> subscriptions = new ArrayList<>(skuDetailsList.size());
        // Caches the full list, including entries the switch below skips, for later lookup by
        // initiateSubscriptionPurchaseFlow.
        WalletManager.setSubscriptionsProductsList(skuDetailsList);

        for (ProductDetails skuDetails : skuDetailsList) {
            // Classifies by the first offer's base plan id; for example "p3m" matches neither
            // case, so that product is omitted and the result can be shorter than the input.
            switch (skuDetails.getSubscriptionOfferDetails().get(0).getBasePlanId()) {
                case MONTHLY_SUBSCRIPTION_PERIOD:
                    subscriptions.add(new Subscription(skuDetails, ProductType.SUBSCRIPTION_MONTHLY));
                    break;
                case YEARLY_SUBSCRIPTION_PERIOD:
                    subscriptions.add(new Subscription(skuDetails, ProductType.SUBSCRIPTION_YEARLY));
                    break;
            }
        }

        return subscriptions;
    }

    private void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchases) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            TalnoTecLogger.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
            return;
        }

        // On an OK result the delegated method clears the list again before refilling it.
        mPurchases.clear();
        onPurchasesUpdated(result, purchases);
    }

    private void removePurchaseWithToken(String purchaseToken) {
        Purchase purchaseToBeErased = null;

        for(Purchase purchase : mPurchases) {
            if(purchase.getPurchaseToken().equals(purchaseToken)) {
                purchaseToBeErased = purchase;
                break;
            }
        }

        // If no purchase has the token, remove(null) leaves the list unchanged.
        mPurchases.remove(purchaseToBeErased);
    }

    public void destroy() {
        // The client is ended and dropped only when it reports ready; otherwise both the client
        // and the flag are left as they are.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
            mIsServiceConnected = false;
        }
    }

    private void onPurchasesUpdated(List<Purchase> purchases) {
        if (updatesListener != null) {
            updatesListener.onPurchasesUpdated(purchases);
        }
    }

    private void errorProcessingPurchase(IapResponse iapResponse) {
        if (updatesListener != null) {
            updatesListener.errorProcessingPurchase(iapResponse);
        }
    }

    private void onServiceRestarted() {
        if (updatesListener != null) {
            updatesListener.onServiceRestarted();
        }
    }

    private void onBillingClientSetupFinished() {
        if (updatesListener != null) {
            updatesListener.onBillingClientSetupFinished();
        }
    }

    private void onBillingClientSetupFailed() {
        if (updatesListener != null) {
            updatesListener.onBillingClientSetupFailed(
                    mBillingClientResponseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ?
                            "Billing is unavailable.\n" :
                            "Could not connect to Billing Services"
            );
        }
    }

    /**
     * Calls the client directly instead of going through executeServiceRequest, so a live,
     * non-null client is needed. On failure the result is only logged locally and to Crashlytics;
     * the listener is not told.
     */
    public void consumePurchase(final String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

        billingClient.consumeAsync(consumeParams, (BillingResult billingResult, String consumedToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && consumedToken != null) {
                Log.d(TAG, "onConsumeResponse: Consumed purchase. The product is ready to be bought again!");
                removePurchaseWithToken(purchaseToken);
            } else {
                String message = "onConsumeResponse: Failed to consume purchase. | Message: " +
                        billingResult.getDebugMessage() + " | ResponseCode: " + billingResult.getResponseCode();
                Log.e(TAG, message);
                FirebaseCrashlytics.getInstance().log(message);
            }
        });
    }
}
