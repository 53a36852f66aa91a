/*
 * Runs the wallet's server calls on the io scheduler and delivers their results on the main thread
 * to the current WalletPresenter, which can be swapped or set to null at any time. Every request
 * is added to one CompositeSubscription so that unSubscribe cancels all pending work at once.
 * Balance lookup, in-app payment validation and the past-payment-platforms query each send
 * no-network, unauthorized and other errors down separate presenter or callback paths.
 */
package com.talnotec.app.main.settings.wallet

import android.util.Log
import com.android.billingclient.api.Purchase
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.TAG
import com.talnotec.app.data.models.response.main.DataStringListResponse
import com.talnotec.app.data.models.response.wallet.WalletBalanceResponse
import com.talnotec.app.data.models.response.wallet.WalletPaymentResponse
import com.talnotec.app.getTalnoTecFormattedJson
import com.talnotec.app.isSubscription
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.subscriptions.Platform
import com.talnotec.app.main.subscriptions.PlatformUtils
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class WalletProviderImpl(var mWalletPresenter: WalletPresenter?) : WalletProvider {

    private val mApiService: ApiService
    private val mCompositeSubscription = CompositeSubscription()

    /**
     * This shared hook sits before observeOn, so each error is logged before the observer's own
     * error handling runs on the main thread.
     */
    private val logError = Action1<Throwable> { error ->
        TalnoTecLogger.d(TAG, error.message)
    }

    override fun setWalletPresenter(presenter: WalletPresenter?) {
        // Passing null detaches the screen. Pending responses then reach no presenter because
        // every call uses a null-safe reference, but the getBalance callback still runs.
        this.mWalletPresenter = presenter
    }

    override fun getBalance(callback: (coins: Int?, responseMsg: String?) -> Unit) {
        // On success the callback gets the balance first and the presenter second. On any error or
        // lost network only the presenter hears, and the callback is never called.
        val subscription = mApiService.getBalance()
                .subscribeOn(Schedulers.io())
                .doOnError(logError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CustomObserver<WalletBalanceResponse>() {
                    override fun onCustomError(e: Throwable) {
                        TalnoTecLogger.d(TAG, "Error while getting user balance", e)
                        // The same random id goes both to the Firebase report and to the message
                        // builder, which lets a user-facing error be tied to its report.
                        val errorId = UUID.randomUUID().toString()
                        Utils.sendExceptionDetailsToFirebase(e, errorId, "getBalance")
                        // Unauthorized failures go to onAuthenticationError instead of
                        // onBalanceReceived, so the presenter gets exactly one of the two.
                        if (Utils.isUnauthorizedRequest(e)) {
                            mWalletPresenter?.onAuthenticationError(e.message)
                        } else
                            mWalletPresenter?.onBalanceReceived(-1, Utils.errorMessageWithUuid(e, errorId, "Could not get your coin balance"))
                    }

                    override fun onNoNetworkConnection() {
                        mWalletPresenter?.onNoNetworkConnection()
                    }

                    override fun onNext(walletBalanceResponse: WalletBalanceResponse) {
                        callback(walletBalanceResponse.balance, null)
                        mWalletPresenter?.onBalanceReceived(walletBalanceResponse.balance, null)
                    }

                    override fun onCompleted() {
                    }

                })
        // The request is tracked so that unSubscribe can cancel it.
        mCompositeSubscription.add(subscription)
    }

    override fun sendPurchase(purchase: Purchase) {
        // Without a context nothing is sent and no presenter callback fires.
        val context = mWalletPresenter?.provideContext() ?: return
        // Subscription purchases skip server validation here: the presenter just gets the reload
        // prompt with a null error.
        if (purchase.isSubscription(context)) {
            mWalletPresenter?.onPaymentValidationReceived(purchase, context.getString(R.string.app_will_be_reloaded_prompt), null)
            return
        }
        val subscriber = object : CustomObserver<WalletPaymentResponse>() {
            override fun onCustomError(e: Throwable) {
                // When the exception has no message, a fixed text is used instead, so the
                // presenter always gets a non-null message.
                val message = e.message ?: "Error while validating payment"
                TalnoTecLogger.w(TAG, message, e)
                if (Utils.isUnauthorizedRequest(e))
                    mWalletPresenter?.onAuthenticationError(e.message)
                else
                    mWalletPresenter?.onPaymentValidationReceived(purchase, message, e)
            }

            override fun onNoNetworkConnection() {
                mWalletPresenter?.onNoNetworkConnection()
            }

            override fun onNext(walletPaymentResponse: WalletPaymentResponse) {
                // If the server sends no msg, a default success text is shown instead.
                val msg: String = walletPaymentResponse.msg ?: "Your coins have been added to your wallet."
                mWalletPresenter?.onPaymentValidationReceived(purchase, msg, null)
            }

            override fun onCompleted() {}
        }
        val requestData = purchase.getTalnoTecFormattedJson()
        val subscription = mApiService.setInAppPayment(requestData)
                .subscribeOn(Schedulers.io())
                .doOnError(logError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
        mCompositeSubscription.add(subscription)
    }

    override fun getActiveSubscriptionPlatform(callback: (platform: Platform) -> Unit) {
        val subscription = mApiService.getPastPaymentPlatforms()
                .subscribeOn(Schedulers.io())
                .doOnError(logError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CustomObserver<DataStringListResponse>() {
                    // A lost network is ignored for this query, so the callback never fires in
                    // that case.
                    override fun onNoNetworkConnection() {

                    }

                    override fun onCompleted() {
                    }

                    override fun onCustomError(e: Throwable) {
                        try {
                            // An error whose message contains "List is empty" means there are no
                            // past platforms, so the callback gets the default value. Any other
                            // error is only reported, and the callback is not called.
                            if (e?.localizedMessage?.contains("List is empty") == true) {
                                callback.invoke(PlatformUtils.getDefaultText())
                            } else {
                                val errorId = UUID.randomUUID().toString()
                                Utils.sendExceptionDetailsToFirebase(e, errorId, "getPastPaymentPlatforms/onCustomError")
                            }
                        } catch (e: Exception) {
                            Log.e("Get active subs", e.toString())
                        }
                    }

                    override fun onNext(response: DataStringListResponse) {
                        // The last entry in data decides the platform, and last() throws if the
                        // list is empty.
                        val platformRes = PlatformUtils.getPlatform(response.data.last())
                        callback.invoke(platformRes)
                    }
                })
        mCompositeSubscription.add(subscription)
    }

    override fun unSubscribe() {
        // clear() unsubscribes every pending request but leaves the composite usable, so later
        // calls can still add new requests.
        mCompositeSubscription.clear()
    }

    init {
        mApiService = TalnoTecApp.apiServiceInstance
    }
}
