package com.talnotec.app.main.common

/** Callbacks a provider reports one request's outcome through. */
interface ProviderResponse {
    abstract class ActionCallback<T> {
        abstract fun onResult(result: T)
        abstract fun onError(e: Throwable?, message: String?)
        abstract fun onNoNetwork()
    }
}
