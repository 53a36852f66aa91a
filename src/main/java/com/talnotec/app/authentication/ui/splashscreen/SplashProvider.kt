/*
 * Implementations answer authorise through a SplashProviderResponse.Callback with a result, an
 * error or a no-network signal.
 */
package com.talnotec.app.authentication.ui.splashscreen

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse

/** Re-authorises the stored user (GET user/authorise). */
interface SplashProvider {
    fun authorise(callback: SplashProviderResponse.Callback<AuthorizationResponse>)
    fun unSubscribe()
}
