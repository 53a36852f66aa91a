/*
 * Request outcomes: a typed result, an error with an optional message, or no network.
 */
package com.talnotec.app.authentication.ui.splashscreen

interface SplashProviderResponse {
    interface Callback<T> {
        fun onResult(result: T)
        fun onError(error: Throwable?, errorMessage: String?)
        fun onNoNetwork()
    }
}
