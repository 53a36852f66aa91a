/*
 * Requests authorisation from the API service and hands the result to a SplashProvider callback.
 * authorise runs the request on the IO scheduler, receives results and errors on the main thread,
 * and keeps the subscription in a shared composite; unSubscribe then drops every pending request.
 * Errors become a user-facing message tagged with a random UUID, and the same UUID goes with the
 * error report.
 */
package com.talnotec.app.authentication.ui.splashscreen

import android.content.Context
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class SplashProviderImpl : SplashProvider {
    private val TAG = SplashProviderImpl::class.java.simpleName
    /**
     * Use a CompositeSubscription to hold the subscriptions so that we can
     * unsubscribe from all of them at once
     */
    private val mCompositeSubscription: CompositeSubscription = CompositeSubscription()
    /**
     * Taken from the application once, when this provider is constructed.
     */
    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance

    override fun authorise(callback: SplashProviderResponse.Callback<AuthorizationResponse>) {
        // subscribeOn runs the request on the IO scheduler, while observeOn moves the emitted
        // results and errors to the main thread before they reach the observer below.
        val subscription: Subscription = mApiService.requestAuthorisation()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : CustomObserver<AuthorizationResponse>() {

                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "authorise onCompleted")
                }

                override fun onNext(authorizationResponse: AuthorizationResponse) {
                    callback.onResult(authorizationResponse)
                }

                override fun onCustomError(e: Throwable) {
                    // A fresh UUID per failure lets the message shown to the user be matched with
                    // the report sent afterwards.
                    val uuid = UUID.randomUUID().toString()
                    val errorMessage = Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid")
                    callback.onError(e, errorMessage)

                    Utils.sendExceptionDetailsToFirebase(e, uuid, "requestAuthorisation-SplashproviderImpl")
                }

                // The callback is notified and a snackbar is shown as well.
                override fun onNoNetworkConnection() {
                    callback.onNoNetwork()
                    val context: Context = TalnoTecApp.CurrentContext
                    val snackbarHelper = SnackbarHelper(context)
                    snackbarHelper.showSnackBarWithText(context.getString(R.string.snackbar_no_internet))
                }

            })
        // Kept so that unSubscribe can cancel the request if the screen goes away before it
        // finishes.
        mCompositeSubscription.add(subscription)
    }

    override fun unSubscribe() {
        // clear, unlike unsubscribe, leaves the composite usable, so a later authorise call can
        // still add its subscription.
        mCompositeSubscription.clear()
    }

}
