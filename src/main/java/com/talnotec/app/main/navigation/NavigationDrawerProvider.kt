/*
 * Fetches the environment from the API on an IO thread and delivers it on the main thread to an
 * EnvironmentFetchResult callback. Each request's subscription is kept in a shared
 * CompositeSubscription so that unSubscribe can cancel requests still in flight.
 */
package com.talnotec.app.main.navigation

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.main.EnvironmentResponse
import com.talnotec.app.network.ApiService
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class NavigationDrawerProvider {

    private val compositeSubscription: CompositeSubscription = CompositeSubscription()
    private val apiService: ApiService


    init {
        apiService = TalnoTecApp.apiServiceInstance
    }

    fun getEnvironment(callback: EnvironmentFetchResult) {
       val subscription = apiService
                .getEnvironment()
                .subscribeOn(
                        Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread()).subscribe(
                        object : Observer<EnvironmentResponse> {
                            override fun onCompleted() {
                            }

                            override fun onError(e: Throwable) {
                                // A throwable with no message is passed along with an empty
                                // string.
                                callback.onError(e, e.message.orEmpty())
                            }

                            override fun onNext(response: EnvironmentResponse) {
                                callback.onSuccess(response)
                            }
                        }
                )
        compositeSubscription.add(subscription)
    }

    fun unSubscribe() {
        // clear() unsubscribes and drops the held subscriptions but, unlike unsubscribe(), keeps
        // the composite usable, so getEnvironment can still be called afterwards.
        compositeSubscription.clear()
    }

    interface EnvironmentFetchResult {
        fun onSuccess(response: EnvironmentResponse)
        fun onError(error: Throwable, errorMessage: String)

    }
}
