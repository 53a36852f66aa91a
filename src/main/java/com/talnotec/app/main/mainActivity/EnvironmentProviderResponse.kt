/*
 * Three-way callback: a result, an error with an optional message, or no network.
 */
package com.talnotec.app.main.mainActivity

interface EnvironmentProviderResponse {
    interface Callback<T> {
        fun onResult(result: T)
        fun onError(error: Throwable?, errorMessage: String?)
        fun onNoNetwork()
    }
}
