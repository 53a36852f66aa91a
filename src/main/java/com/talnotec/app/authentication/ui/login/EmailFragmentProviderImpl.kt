/*
 * Signs a user in by email and fetches their authorisation over the app's ApiService, passing
 * results back to callers through callbacks. Each call starts an RxJava request that runs on the
 * IO scheduler and delivers its result on the Android main thread. The login result goes to the
 * EmailLoginStatus passed into the call, and the authorisation result goes to the presenter given
 * to the constructor. Every request's subscription is kept in one CompositeSubscription, and
 * unSubscribe cancels all pending ones at once.
 */
package com.talnotec.app.authentication.ui.login

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.authentication.AuthenticationResponseContent
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class EmailFragmentProviderImpl : EmailFragmentProvider {
    private val TAG = "EmailFragmentProviderImpl"
    private var emailFragmentPresenter: EmailFragmentPresenter? = null
    private var mApiService: ApiService? = null
    /**
     * Holds every in-flight request so that unSubscribe can cancel them together; clear keeps it
     * usable, so later calls can still add to it.
     */
    private var mCompositeSubscription: CompositeSubscription

    /**
     * With this constructor the presenter stays null, so authorise results are dropped by the safe
     * calls below, while emailLogin still reports through its own callback argument.
     */
    constructor() {
        mApiService = TalnoTecApp.apiServiceInstance
        mCompositeSubscription = CompositeSubscription()
    }

    constructor(emailFragmentPresenter: EmailFragmentPresenter) {
        mApiService = TalnoTecApp.apiServiceInstance
        mCompositeSubscription = CompositeSubscription()
        this.emailFragmentPresenter = emailFragmentPresenter
    }

    override fun emailLogin(email: String, password: String, platform: String, apiKey: String, emailLoginStatus: EmailLoginStatus) {
        // The request runs on the IO thread (subscribeOn) and its callbacks run on the main thread
        // (observeOn), so the callers can touch the UI directly.
        val subscription = mApiService!!.emailLogin(email, password, platform)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : CustomObserver<AuthenticationResponseContent>() {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "emailLogin onCompleted")
                    }

                    // A fresh random UUID ties the message shown to the user to the exception
                    // report, which is tagged with the email and platform so that a failed login
                    // can be traced.
                    override fun onCustomError(e: Throwable) {
                        TalnoTecLogger.d(TAG, e.message)
                        val uuid = UUID.randomUUID().toString()
                        emailLoginStatus.onFailedToLogin(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"), uuid)
                        Utils.sendExceptionDetailsToFirebase(e, uuid, "emailLogin/" + email + "/" + platform)
                    }

                    // CustomObserver routes a lost connection to this hook rather than to
                    // onCustomError, so the caller can show a no-network state instead of an
                    // error.
                    override fun onNoNetworkConnection() {
                        emailLoginStatus.onNoNetworkConnection()
                    }

                    override fun onNext(authenticationResponseContent: AuthenticationResponseContent) {
                        emailLoginStatus.onEmailLoginSuccess(authenticationResponseContent)
                    }
                })
        // Kept so that unSubscribe can stop the callbacks once the screen is gone.
        mCompositeSubscription.add(subscription)
    }

    override fun authorise() {
        val subscription = mApiService!!.requestAuthorisation()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<AuthorizationResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "authorise onCompleted")
                    }

                    // Same UUID pairing as the login path; the user sees the message, and the
                    // report carries a fixed context label instead of user data.
                    override fun onError(e: Throwable) {
                        TalnoTecLogger.d(TAG, e.message)
                        val uuid = UUID.randomUUID().toString()
                        emailFragmentPresenter?.onAuthoriseError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                        Utils.sendExceptionDetailsToFirebase(e, uuid, "requestAuthorization-EmailFragmentProviderImpl")
                    }

                    override fun onNext(authorizationResponse: AuthorizationResponse) {
                        emailFragmentPresenter?.onAuthoriseCompleted(authorizationResponse)
                    }
                })
        mCompositeSubscription.add(subscription)
    }

    /**
     * Cancels both kinds of pending requests.
     */
    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }
}
