package com.talnotec.app.network

import com.talnotec.app.utility.Utils
import rx.Observer

/** Sends a missing connection to [onNoNetworkConnection] and every other failure to [onCustomError]. */
abstract class CustomObserver<T> : Observer<T> {

    override fun onError(e: Throwable) {
        if (!Utils.isConnectedToInternet() || (e is RetrofitException && e.kind == RetrofitException.Kind.NETWORK)) {
            onNoNetworkConnection()
        } else {
            onCustomError(e)
        }
    }

    abstract fun onCustomError(e: Throwable)

    abstract fun onNoNetworkConnection()
}
