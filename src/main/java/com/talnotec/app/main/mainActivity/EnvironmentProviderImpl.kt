/*
 * Requests the app environment on an IO thread and delivers the result, an error or a no-network
 * notice to the callback on the main thread. The in-app flag comes from a boolean resource.
 */
package com.talnotec.app.main.mainActivity

import android.content.Context
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.authentication.AppEnvironmentResponse
import com.talnotec.app.network.CustomObserver
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/** Fetches the app environment (main/getAppEnv); the app is identified by the signed request. */
class EnvironmentProviderImpl : EnvironmentProvider {

    /**
     * Collects the subscription of every request made through this instance.
     */
    private val compositeSubscription = CompositeSubscription()

    override fun getAppEnvironment(
        appHash: String,
        callback: EnvironmentProviderResponse.Callback<AppEnvironmentResponse>
    ) {
        compositeSubscription.add(TalnoTecApp.apiServiceInstance.getAppEnvironment()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<AppEnvironmentResponse>() {
                override fun onNext(response: AppEnvironmentResponse) = callback.onResult(response)
                override fun onCompleted() {}
                // The error's own message is passed as errorMessage and may be null.
                override fun onCustomError(e: Throwable) = callback.onError(e, e.message)
                override fun onNoNetworkConnection() = callback.onNoNetwork()
            }))
    }

    override fun hasInAppEnabled(context: Context): Boolean =
        context.resources.getBoolean(R.bool.has_inapp)
}
