/*
 * Defines the callbacks that WalletProviderImpl uses to report balance results, payment
 * validation, authentication failures and lost network back to the screen. The provider calls
 * provideContext before validating a purchase and gives up silently when it returns null.
 */
package com.talnotec.app.main.settings.wallet

import android.content.Context
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.talnotec.app.network.NoNetworkObserver
import com.talnotec.app.network.OnAuthenticationError
import com.talnotec.app.network.OnRxPresenterListener

interface WalletPresenter : OnRxPresenterListener, NoNetworkObserver, OnAuthenticationError {
    fun setLoadingIndicator(isLoading: Boolean, expiryTime: Long)
    fun onProductsReceived(products: MutableList<ProductDetails>)
    /**
     * A balance of -1 together with a message is how a failed balance request is reported.
     */
    fun onBalanceReceived(balance: Int, errorMessage: String?)
    fun onSubscriptionsReceived()
    fun onPurchaseUpdated(purchase: Purchase)
    fun onPaymentValidationReceived(purchase: Purchase, message: String, error: Throwable?)
    fun provideContext(): Context?
    fun showToast(messageStringResourceId: Int)
    fun showErrorDialog(message: String)
    fun showErrorDialog(messageStringResourceId: Int)
}
