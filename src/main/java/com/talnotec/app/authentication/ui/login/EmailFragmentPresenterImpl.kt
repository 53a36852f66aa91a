/*
 * Sits between EmailFragmentView and an EmailFragmentProvider: each request shows loading, and
 * each result hides it and then makes one view callback. It hands itself to the provider twice, as
 * the constructor argument for authorisation results and as the EmailLoginStatus for login
 * results.
 */
package com.talnotec.app.authentication.ui.login

import com.talnotec.app.data.models.response.authentication.AuthenticationResponseContent
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse

/** Joins the login screen to EmailFragmentProviderImpl; shows loading while a request runs. */
class EmailFragmentPresenterImpl(private val view: EmailFragmentView) : EmailFragmentPresenter, EmailLoginStatus {

    /**
     * Built with this presenter, so authorisation results come back through onAuthoriseError and
     * onAuthoriseCompleted.
     */
    private val provider: EmailFragmentProvider = EmailFragmentProviderImpl(this)

    override fun emailLogin(email: String, password: String, platform: String, apiKey: String) {
        view.showLoading()
        provider.emailLogin(email, password, platform, apiKey, this)
    }

    override fun authorise() {
        view.showLoading()
        provider.authorise()
    }

    override fun unSubscribe() {
        provider.unSubscribe()
    }

    override fun onAuthoriseError(errorMessage: String) {
        view.hideLoading()
        view.onAuthoriseError(errorMessage)
    }

    override fun onAuthoriseCompleted(authorizationResponse: AuthorizationResponse) {
        view.hideLoading()
        view.onAuthoriseCompleted(authorizationResponse)
    }

    override fun onFailedToLogin(errorMessage: String, uuid: String) {
        view.hideLoading()
        view.onEmailLoginError(errorMessage, uuid)
    }

    override fun onNoNetworkConnection() {
        view.hideLoading()
        // A lost connection carries no server error id, so the view gets an empty uuid.
        view.onEmailLoginError("Connect to the internet", "")
    }

    override fun onEmailLoginSuccess(authenticationResponseContent: AuthenticationResponseContent) {
        view.hideLoading()
        view.onEmailLoginCompleted(authenticationResponseContent)
    }
}
