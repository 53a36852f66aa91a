/*
 * Password change and login requests; unSubscribe cancels pending ones.
 */
package com.talnotec.app.authentication.ui.resetpassword.setNewPass

interface SetPassProvider {
    fun login()
    fun setNewPassword(confirmationCode: String, password: String, emailAddress: String, apiKey: String)
    fun unSubscribe()
}
