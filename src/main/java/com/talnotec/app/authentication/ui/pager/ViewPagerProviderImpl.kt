/*
 * Requests authorisation from the shared API service and reports the outcome to the pager
 * presenter. authorise() runs the request on the IO scheduler and delivers results on the Android
 * main thread. It passes each response to the presenter and turns a failure into a message tagged
 * with a fresh error id. Each subscription is kept in one composite, so unSubscribe() can cancel
 * any pending request.
 */
package com.talnotec.app.authentication.ui.pager

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ViewPagerProviderImpl(private val mViewPagerPresenter: ViewPagerPresenter) : ViewPagerProvider {

    private val TAG = ViewPagerProviderImpl::class.java.simpleName

    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance
    private val mCompositeSubscription = CompositeSubscription()

    override fun authorise() {
        val subscription = mApiService.requestAuthorisation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<AuthorizationResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "authorise onCompleted")
                    }

                    override fun onError(e: Throwable) {
                        TalnoTecLogger.d(TAG, e.message)
                        // The same id goes into the message shown by the presenter and into the
                        // Firebase report, which links the two.
                        val errorUuid = UUID.randomUUID().toString()
                        val errorMessage = Utils.errorMessageWithUuid(e, errorUuid, "default_message_error_uuid")
                        mViewPagerPresenter.onError(errorMessage)
                        Utils.sendExceptionDetailsToFirebase(e, errorUuid, "requestAuthorisation-ViewPagerProvider")
                    }

                    override fun onNext(authorizationResponse: AuthorizationResponse) {
                        mViewPagerPresenter.onAuthorisationCompleted(authorizationResponse)
                    }
                })

        mCompositeSubscription.add(subscription)
    }

    /**
     * Unsubscribe from RxJava observables
     */
    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }

}
