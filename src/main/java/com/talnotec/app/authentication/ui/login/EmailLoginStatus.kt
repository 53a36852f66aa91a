/*
 * Outcome of an e-mail login: failure with message and error id, no network, or success.
 */
package com.talnotec.app.authentication.ui.login

import com.talnotec.app.data.models.response.authentication.AuthenticationResponseContent

interface EmailLoginStatus {
    fun onFailedToLogin(errorMessage: String, uuid: String)
    fun onNoNetworkConnection()
    fun onEmailLoginSuccess(authenticationResponseContent: AuthenticationResponseContent)
}
