/*
 * Results of the authorisation started after sign-up, delivered to ViewPagerActivity.
 */
package com.talnotec.app.authentication.ui.pager

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse

interface ViewPagerPresenter {
    fun onError(errorMessage: String)
    fun onAuthorisationCompleted(authorizationResponse: AuthorizationResponse)
}
