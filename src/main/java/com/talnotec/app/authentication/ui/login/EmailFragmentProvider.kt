/*
 * Runs the login and authorisation requests; unSubscribe cancels pending ones.
 */
package com.talnotec.app.authentication.ui.login

interface EmailFragmentProvider {
    fun emailLogin(email: String, password: String, platform: String, apiKey: String, emailLoginStatus: EmailLoginStatus)
    fun authorise()
    fun unSubscribe()
}
