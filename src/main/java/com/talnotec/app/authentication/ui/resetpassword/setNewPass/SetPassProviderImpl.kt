/*
 * Sends the authorisation and change-password requests for the set-new-password screen and
 * forwards their results to its presenter. Each method starts a request from the shared API
 * service, runs it on the IO scheduler, receives results on the Android main thread and adds the
 * subscription to one composite. A failure becomes a message carrying a fresh error id. That
 * message is shown through the presenter and reported to Firebase under the same id. unSubscribe()
 * cancels whatever is still pending.
 */
package com.talnotec.app.authentication.ui.resetpassword.setNewPass

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.authentication.PasswordResetSetResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class SetPassProviderImpl(private val mSetPassPresenter: SetPassPresenter) : SetPassProvider {

    private val TAG = SetPassProviderImpl::class.java.simpleName

    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance
    private val mCompositeSubscription = CompositeSubscription()

    override fun login() {
        val subscription = mApiService.requestAuthorisation()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<AuthorizationResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "login onCompleted")
                    }

                    override fun onError(e: Throwable) {
                        TalnoTecLogger.d(TAG, e.message)
                        val errorUuid = UUID.randomUUID().toString()
                        val errorMessage = Utils.errorMessageWithUuid(e, errorUuid, "default_message_error_uuid")
                        mSetPassPresenter.onError(errorMessage)
                        Utils.sendExceptionDetailsToFirebase(e, errorUuid, "requestAuthorisation-SetPassProviderImpl")
                    }

                    override fun onNext(authorizationResponse: AuthorizationResponse) {
                        mSetPassPresenter.onAuthenticationCompleted(authorizationResponse)
                    }
                })

        mCompositeSubscription.add(subscription)
    }

    /**
     * The API call takes its arguments in a different order from this method: password first, then
     * the confirmation code, then the email address.
     */
    override fun setNewPassword(confirmationCode: String, password: String, emailAddress: String, apiKey: String) {
        val subscription = mApiService.performChangePasswordRequest(password, confirmationCode, emailAddress)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : CustomObserver<PasswordResetSetResponse>() {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "setNewPass onCompleted")
                    }

                    // Failures arrive through the CustomObserver hook. The Firebase tag appends
                    // the email address, so the report records which address the request was for.
                    override fun onCustomError(e: Throwable) {
                        val errorUuid = UUID.randomUUID().toString()
                        val errorMessage = Utils.errorMessageWithUuid(e, errorUuid, "default_message_error_uuid")
                        mSetPassPresenter.onError(errorMessage)
                        Utils.sendExceptionDetailsToFirebase(e, errorUuid, "performChangePasswordRequest/$emailAddress")
                    }

                    // Shows a fixed message instead of an id-tagged one and sends nothing to
                    // Firebase.
                    override fun onNoNetworkConnection() {
                        mSetPassPresenter.onError("Connect to the internet")
                    }

                    override fun onNext(passwordResetSetResponse: PasswordResetSetResponse) {
                        mSetPassPresenter.onChangePasswordCompleted(passwordResetSetResponse)
                    }
                })

        mCompositeSubscription.add(subscription)
    }

    /**
     * clear() cancels both kinds of pending request and keeps the composite usable, so login() or
     * setNewPassword() can be called again afterwards.
     */
    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }

}
