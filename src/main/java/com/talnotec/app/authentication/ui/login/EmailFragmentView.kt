/*
 * Callbacks of the login screen: a success and an error for each request kind, plus the loading
 * toggles; the presenter calls hideLoading before each result.
 */
package com.talnotec.app.authentication.ui.login

import com.talnotec.app.data.models.response.authentication.AuthenticationResponseContent
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse

interface EmailFragmentView {
    fun onEmailLoginCompleted(authenticationResponseContent: AuthenticationResponseContent)
    fun onEmailLoginError(errorMessage: String, uuid: String)
    fun onAuthoriseCompleted(authorizationResponse: AuthorizationResponse)
    fun onAuthoriseError(errorMessage: String)
    fun showLoading()
    fun hideLoading()
}
