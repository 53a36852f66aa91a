package com.talnotec.app.main.settings.wallet

import com.android.billingclient.api.Purchase
import com.talnotec.app.main.subscriptions.Platform

/** Wallet calls to the server: balance, payment validation and past payment platforms. */
interface WalletProvider {
    fun setWalletPresenter(presenter: WalletPresenter?)
    fun getBalance(callback: (coins: Int?, responseMsg: String?) -> Unit)
    fun sendPurchase(purchase: Purchase)
    fun getActiveSubscriptionPlatform(callback: (platform: Platform) -> Unit)
    fun unSubscribe()
}
