/*
 * Contract for the login screen's presenter: start e-mail login or authorisation, cancel pending
 * requests, relay authorisation results.
 */
package com.talnotec.app.authentication.ui.login

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse

interface EmailFragmentPresenter {
    fun emailLogin(email: String, password: String, platform: String, apiKey: String)
    fun authorise()
    fun unSubscribe()
    fun onAuthoriseError(errorMessage: String)
    fun onAuthoriseCompleted(authorizationResponse: AuthorizationResponse)
}
