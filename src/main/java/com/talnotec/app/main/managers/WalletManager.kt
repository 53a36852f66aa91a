package com.talnotec.app.main.managers

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.live.Gift
import com.talnotec.app.isSubscription
import com.talnotec.app.main.billing.BillingManager
import com.talnotec.app.main.billing.BillingUpdatesListener
import com.talnotec.app.main.billing.IapResponse
import com.talnotec.app.main.billing.SubscriptionsResponseListener
import com.talnotec.app.main.settings.wallet.WalletPresenter
import com.talnotec.app.main.settings.wallet.WalletProvider
import com.talnotec.app.main.settings.wallet.WalletProviderImpl
import com.talnotec.app.main.subscriptions.ProductType
import com.talnotec.app.main.subscriptions.Subscription
import com.talnotec.app.main.subscriptions.SubscriptionConfig
import com.talnotec.app.network.ApiService

/**
 * The coin wallet and the store: server balance, store products and subscriptions, purchases and
 * their validation on the server. Store answers arrive on the main thread after the call that
 * asked for them. Without a store (billing unavailable) the lists stay empty and
 * [billingUnavailableMessage] holds the store's answer.
 */
object WalletManager : BillingUpdatesListener, SubscriptionsResponseListener {

    private const val TAG = "WalletManager"
    const val PRODUCTS_RECEIVED = "products_received"
    private const val GIFT_ANIMATION = "gift_animation.json"

    var presenter: WalletPresenter? = null
        set(value) {
            field = value
            walletProvider?.setWalletPresenter(value)
        }

    private var walletProvider: WalletProvider? = null
    private var providerApi: ApiService? = null

    /** Built again when the app's server changes. */
    val provider: WalletProvider
        get() {
            val api = TalnoTecApp.apiServiceInstance
            if (walletProvider == null || providerApi !== api) {
                walletProvider?.unSubscribe()
                walletProvider = WalletProviderImpl(presenter)
                providerApi = api
            }
            return walletProvider!!
        }

    var balance: Int = 0
        private set

    /** Consumable coin bundles from the store. */
    var billingProductsList: List<ProductDetails> = emptyList()
        private set

    /** Every subscription product the store returned; the purchase flow looks ids up here. */
    @JvmStatic
    var subscriptionsProductsList: List<ProductDetails> = emptyList()

    /** Monthly and yearly subscriptions, each sorted cheapest first. */
    val subscriptionConfigs = mutableMapOf<ProductType, SubscriptionConfig>()

    /** Gifts a viewer can send in a live stream, by their server index (giftIdx). */
    val availableGifts: List<Gift> = listOf(
        Gift(0, "Heart", 10, GIFT_ANIMATION),
        Gift(1, "Rose", 50, GIFT_ANIMATION),
        Gift(2, "Star", 100, GIFT_ANIMATION),
        Gift(3, "Trophy", 500, GIFT_ANIMATION),
        Gift(4, "Crown", 1000, GIFT_ANIMATION)
    )

    fun giftWith(index: Int): Gift? = availableGifts.firstOrNull { it.index == index }

    /** The store's answer when it could not be reached or queried; null while it answers. */
    var billingUnavailableMessage: String? = null
        private set

    private var billingManager: BillingManager? = null
    private var appContext: Context? = null
    private var loadProducts = false
    private var purchaseCallback: ((Purchase?, String?, Throwable?, DialogInterface.OnClickListener?) -> Unit)? = null
    private val mainHandler get() = Handler(Looper.getMainLooper())

    /**
     * Connects to the store for this activity. loadProducts is true on the coin wallet screens,
     * which then get the coin bundles and the store errors through callback.
     */
    fun initBillingHelper(
        activity: Activity,
        callback: (Purchase?, String?, Throwable?, DialogInterface.OnClickListener?) -> Unit,
        loadProducts: Boolean
    ) {
        if (appContext !== activity.applicationContext) billingManager = null
        appContext = activity.applicationContext
        purchaseCallback = callback
        this.loadProducts = loadProducts
        val manager = billingManager ?: BillingManager(activity, this).also { billingManager = it }
        manager.setActivity(activity)
        manager.connect()
    }

    fun getBalanceFromServer(callback: ((Int) -> Unit)?) {
        provider.getBalance { coins, _ ->
            coins?.let {
                balance = it
                callback?.invoke(it)
            }
        }
    }

    fun purchaseConsumable(product: ProductDetails) {
        billingManager?.initiateConsumablePurchaseFlow(product)
    }

    fun purchaseSubscription(productId: String) {
        billingManager?.purchaseSubscription(productId)
    }

    /** Sends a store purchase to the server for validation; the presenter gets the answer. */
    fun sendPendingPurchaseToServer(purchase: Purchase) {
        provider.sendPurchase(purchase)
    }

    /** Consumes a validated coin purchase so it can be bought again; subscriptions stay. */
    fun consumePurchase(context: Context, purchase: Purchase) {
        if (purchase.isSubscription(context)) return
        billingManager?.consumePurchase(purchase.purchaseToken)
    }

    /** The server refused the payment: the purchase stays unconsumed and is sent again later. */
    fun failedToValidatePayment() {
        presenter?.setLoadingIndicator(false, 0)
    }

    /** Forgets the user's wallet (logout, role change). */
    fun cleanup() {
        presenter = null
        walletProvider?.unSubscribe()
        walletProvider = null
        balance = 0
        billingProductsList = emptyList()
        subscriptionsProductsList = emptyList()
        subscriptionConfigs.clear()
        billingManager?.destroy()
        billingManager = null
        purchaseCallback = null
    }

    override fun onBillingClientSetupFinished() {
        mainHandler.post {
            billingUnavailableMessage = null
            val manager = billingManager ?: return@post
            manager.queryPurchases(BillingClient.ProductType.INAPP)
            manager.queryPurchases(BillingClient.ProductType.SUBS)
            val subscriptionIds = SubscriptionConfig(ProductType.SUBSCRIPTION_MONTHLY).skuList +
                SubscriptionConfig(ProductType.SUBSCRIPTION_YEARLY).skuList
            manager.queryStoreForAvailableProducts(BillingClient.ProductType.SUBS, subscriptionIds, this)
            if (loadProducts) {
                manager.queryStoreForAvailableProducts(
                    BillingClient.ProductType.INAPP,
                    SubscriptionConfig(ProductType.CONSUMABLE).skuList,
                    this
                )
            }
        }
    }

    /** Reported to the callback of the wallet screen that asked for the connection. */
    override fun onBillingClientSetupFailed(message: String) {
        val callback = purchaseCallback.takeIf { loadProducts }
        mainHandler.post { storeUnavailable(message.trim(), callback) }
    }

    override fun onServiceRestarted() {
        Log.d(TAG, "Billing service reconnecting")
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        for (purchase in purchases.toList()) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                presenter?.onPurchaseUpdated(purchase)
            } else {
                purchaseCallback?.invoke(purchase, null, null, null)
            }
        }
    }

    override fun errorProcessingPurchase(response: IapResponse) {
        val error = if (response == IapResponse.USER_CANCELED) null else IllegalStateException(response.message)
        purchaseCallback?.invoke(null, null, error, null)
    }

    override fun onSubscriptionsRetrieved(subscriptions: List<Subscription>) {
        subscriptionConfigs.clear()
        for (subscription in subscriptions) {
            subscriptionConfigs.getOrPut(subscription.type) { SubscriptionConfig(subscription.type) }
                .addSubscription(subscription)
        }
        subscriptionConfigs.values.forEach { it.sortSubscriptionsAscending() }
        presenter?.onSubscriptionsReceived()
    }

    override fun onProductsRetrieved(products: List<ProductDetails>) {
        billingProductsList = products
        presenter?.onProductsReceived(products.toMutableList())
        sendProductsReceived()
    }

    override fun onErrorResponse(response: IapResponse) {
        storeUnavailable(response.message, purchaseCallback.takeIf { loadProducts })
    }

    private fun storeUnavailable(message: String, callback: ((Purchase?, String?, Throwable?, DialogInterface.OnClickListener?) -> Unit)?) {
        Log.d(TAG, "Store unavailable: $message")
        billingUnavailableMessage = message
        billingProductsList = emptyList()
        subscriptionConfigs.clear()
        sendProductsReceived()
        presenter?.onSubscriptionsReceived()
        callback?.invoke(null, null, IllegalStateException(message), null)
    }

    private fun sendProductsReceived() {
        val context = appContext ?: return
        context.sendBroadcast(Intent(PRODUCTS_RECEIVED).setPackage(context.packageName))
    }
}
