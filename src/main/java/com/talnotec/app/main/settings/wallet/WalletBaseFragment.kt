/*
 * Base wallet screen that registers itself as WalletManager's presenter, starts billing and shows
 * the balance. Products arrive through a "products_received" broadcast, are sorted by price and
 * passed to the adapter that the subclass builds in setupAdapter. A tap shows the loading
 * indicator and starts a consumable purchase. Billing results come back through
 * purchaseProductCallback and the presenter methods: onPurchaseUpdated sends a purchase to the
 * server, and onPaymentValidationReceived consumes it, reports the outcome and clears its pending
 * id. Subclasses supply the view, adapter, balance display and loading indicator.
 */
package com.talnotec.app.main.settings.wallet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.talnotec.app.R
import com.talnotec.app.TAG
import com.talnotec.app.baseActivity
import com.talnotec.app.common.BaseFragment
import com.talnotec.app.isSubscription
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.managers.WalletManager
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import java.util.UUID

abstract class WalletBaseFragment(): BaseFragment(), WalletPresenter {
    /**
     * Created on first use and scoped to this fragment, so viewModel.products stays in place when
     * the view is rebuilt.
     */
    internal val viewModel by lazy { ViewModelProvider(this).get(WalletViewModel::class.java) }
    /**
     * Makes setupAdapter run only in the first onStart of this instance; later starts keep the
     * walletAdapter built then.
     */
    private var shouldLoadAdapter = true
    /**
     * setupAdapter must assign this; the products receiver writes to it.
     */
    internal lateinit var walletAdapter : WalletBaseAdapter
    private lateinit var broadcastReceiverWallet : BroadcastReceiver

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // WalletManager holds a single presenter, so callbacks go to whichever fragment set it
        // last. onDestroyView lets it go if it is still this one.
        WalletManager.presenter = this
        // Called with the default null before any balance comes from the server.
        setUserBalance()
        initializeBillingLibrary()
        broadcastReceiverWallet = object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // equals on a nullable action yields false for a null action, so such intents are
                // ignored.
                if(intent?.action.equals("products_received")) {
                    // Sorts by ascending price in micros, for example 990000 before 4990000.
                    // Products with no one-time offer have a null key, and sortedBy puts nulls
                    // first.
                    viewModel.products = WalletManager.billingProductsList.sortedBy {it.oneTimePurchaseOfferDetails?.priceAmountMicros}
                    walletAdapter.setItems(viewModel.products)
                    setLoadingIndicator(isLoading = false, expiryTime = 0)
                }
            }
        }
        val broadcastFilters = IntentFilter()
        broadcastFilters.addAction("products_received")
        // The receiver is registered on the activity, so onDestroyView must unregister it from the
        // same activity once per created view.
        requireActivity().registerReceiver(broadcastReceiverWallet,broadcastFilters)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireActivity().unregisterReceiver(broadcastReceiverWallet)
        // Clears the presenter only if it is still this fragment, so a wallet fragment that took
        // over later keeps its callbacks.
        if (WalletManager.presenter == this) WalletManager.presenter = null
    }

    override fun onStart() {
        super.onStart()
        if (shouldLoadAdapter) {
            setupAdapter()
            shouldLoadAdapter = false
        }
    }

    abstract override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View

    abstract fun setupAdapter()

    private fun initializeBillingLibrary(){
        activity?.let {
            WalletManager.presenter = this
            // Passes purchaseProductCallback so that billing results from this setup reach it.
            WalletManager.initBillingHelper(it, purchaseProductCallback, true)
        }
    }

    override fun onProductsReceived(products: MutableList<ProductDetails>)  {}

    /**
     * Shows the indicator with expiryTime 2000 before the purchase flow; purchaseProductCallback
     * hides it again with 0.
     */
    internal val buyProductClickedCallback: (ProductDetails) -> Unit = { product ->
        setLoadingIndicator(isLoading = true, expiryTime = 2000)
        WalletManager.purchaseConsumable(product)
    }

    /**
     * The checks run in this order: error, then purchased, then pending and not yet recorded, then
     * unspecified. Any other case, such as a null purchase with no error or a pending purchase
     * already saved, only hides the indicator.
     */
    open val purchaseProductCallback: (Purchase?, String?, Throwable?, DialogInterface.OnClickListener?) -> Unit = { purchase, paymentResponse, responseError, onCompletionCallback ->

        setLoadingIndicator(false, 0)

        //If the purchase is pending
        val purchasePending = PersistedPreferences.getInstance().purchaseIsAlreadyPending(context, purchase)

        if(responseError != null){
            //If there is an error, then we will not process the purchase.
            val reason = "PurchaseProduct: Failed to purchase product"
            Log.e(TAG, reason, responseError)
            // The error dialog appears only when the throwable has a localized message; the error
            // is always logged.
            responseError.localizedMessage?.let { showErrorDialog(it) }
        }
        //If the purchase was completed
        else if(purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED){
            Log.d(TAG, "PurchaseProduct: Purchase was successful!")
            context?.let { context ->
                var callback = onCompletionCallback
                //If any of these cases are true, it means that the purchased item is a subscription
                val isSubscription = purchase != null && purchase.isSubscription(context)

                //If the item is a consumable, then refresh the coin balance
                if(!isSubscription && callback == null){
                    // A consumable with no completion callback, as sent by
                    // onPaymentValidationReceived, triggers a fresh balance fetch from the server.
                    WalletManager.getBalanceFromServer { balance -> setUserBalance(balance) }
                }


                var message = paymentResponse
                //If its a subscription, then get the subscription purchase message to display
                if(callback == null && isSubscription){
                    message = getString(R.string.subscription_purchased_message)
                    callback = DialogInterface.OnClickListener { dialog, which -> }
                }
                //Otherwise, if there is no message specified, get the default
                else if(message == null){
                    message = getString(R.string.inapp_purchase_success_message)
                }
                baseActivity?.showAlertDialog("Purchase Successful", message, false, callback)
            }
        }
        else if(!purchasePending && purchase?.purchaseState == Purchase.PurchaseState.PENDING){
            // The saved id makes later PENDING updates for this purchase skip this dialog;
            // onPaymentValidationReceived removes it.
            PersistedPreferences.getInstance().savePendingPurchaseId(requireContext(), purchase)
            Log.d(TAG, "PurchaseProduct: Coin purchase is pending")

            val message = getString(R.string.inapp_purchase_pending_message)
            baseActivity?.showAlertDialog("Purchase Pending", message)
        }
        else if(purchase != null && purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE){
            Log.d(TAG, "PurchaseProduct: Coin purchase is unspecified")

            val message = getString(R.string.inapp_purchase_failed_message)
            baseActivity?.showAlertDialog("Purchase Failed", message)
        }
    }

    override fun onPurchaseUpdated(purchase: Purchase) {
        context?.let {
            //if its a subscription and it is already acknowledged
            val user = UserDetails.getInstance()
            // Acknowledged subscriptions are skipped unless the user is free; every other purchase
            // shows the indicator and goes to the server.
            if(purchase.isAcknowledged && purchase.isSubscription(it) && !user.isFree){
                //do nothing, because this subscription has already been processed
                //unless account is free
                return@let
            }

            setLoadingIndicator(isLoading = true, expiryTime = 2000)

            WalletManager.sendPendingPurchaseToServer(purchase)
        }
    }

    override fun onBalanceReceived(balance: Int, errorMessage: String?) {
        // A null errorMessage means the balance is valid.
        if(errorMessage == null){
            setUserBalance(balance)
        }
        else{
            baseActivity?.let {
                it.showErrorDialog(errorMessage)
            }
        }

    }

    override fun onPaymentValidationReceived(purchase: Purchase, message: String, error: Throwable?) {
        //Throwable? == null means no errors occurred
        //so display success message and consume purchase
        if(error == null){
            // On success the purchase is consumed, and the shared callback runs with the server
            // message and a null completion callback, so a consumable also refreshes the balance.
            context?.let { WalletManager.consumePurchase(it, purchase) }

            //If there are no errors, then display success purchase dialog
            purchaseProductCallback.invoke(purchase, message, null, null)
        }
        //If there are errors then validate if request failed with code 400 and handle accordingly
        else{
            // The same uuid goes to both the exception report and the error text, so the shown
            // message can be matched to the report.
            val uuid = UUID.randomUUID().toString()
            Utils.sendExceptionDetailsToFirebase(error, uuid, "WalletBaseFragment/onPaymentValidationReceived")
            Utils.errorMessageWithUuid(error, uuid, "Could not process your coin purchase")?.let { showErrorDialog(it) }

            setLoadingIndicator(false, 0)

            //Request failed with code 400
            if(Utils.checkRequestStatusCode(error, 400)){
                //so consume purchase
                context?.let {
                    WalletManager.consumePurchase(it, purchase)
                }
            }
        }

        //always remove pending purchase id
        context?.let {
            // Runs after both branches, so the pending id is cleared whatever the outcome.
            PersistedPreferences.getInstance().removePendingPurchaseId(it, purchase)
        }
    }

    abstract fun setUserBalance(coins: Int? = null)

    override fun onSubscriptionsReceived() {
        (activity as? BaseActivity)?.onSubscriptionsReceived()
    }

    override fun showErrorDialog(messageStringResourceId: Int) {
        baseActivity?.showErrorDialog(getString(messageStringResourceId))
    }

    override fun showErrorDialog(message: String) {
        baseActivity?.showErrorDialog(message)
    }

    override fun showToast(messageStringResourceId: Int) {
        Utils.displayToastMessage(context, messageStringResourceId)
    }

    override fun unSubscribe() {
        WalletManager.provider.unSubscribe()
    }

    override fun onNoNetworkConnection() {
        // Loss of network shows the indicator with expiryTime 0; onNetworkAlive hides it with 0.
        setLoadingIndicator(true, 0)
    }

    override fun onNetworkAlive() {
        setLoadingIndicator(false, 0)
    }

    /**
     * Returns null while the fragment is not attached.
     */
    override fun provideContext(): Context?
            = context



    /**
     * The values passed in this class are 0 and 2000.
     */
    abstract override fun setLoadingIndicator(isLoading: Boolean, expiryTime: Long)
}
