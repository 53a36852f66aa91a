/*
 * Results of the set-password flow: an error, the changed password with its user hash, or the
 * completed login.
 */
package com.talnotec.app.authentication.ui.resetpassword.setNewPass

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.authentication.PasswordResetSetResponse

interface SetPassPresenter {
    fun onError(errorMessage: String)
    fun onAuthenticationCompleted(authorizationResponse: AuthorizationResponse)
    fun onChangePasswordCompleted(passwordResetSetResponse: PasswordResetSetResponse)
}
