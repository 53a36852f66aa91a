/*
 * Callbacks a profile page implements to receive presenter results, errors, a missing network and
 * loader toggles, each called on the main thread.
 */
package com.talnotec.app.main.settings

import com.talnotec.app.data.models.response.homefeed.DeleteUserResponse
import com.talnotec.app.data.models.response.settings.ModifyUserResponse
import com.talnotec.app.data.models.response.settings.UserResponse
import com.talnotec.app.data.models.response.settings.UserValidationResponse

/** What the profile page shows for the answers of [UserSettingsPresenter]. */
interface UserSettingsView {
    fun onUserModified(modifyUserResponse: ModifyUserResponse)
    fun onUserDeleted(deletedUserResponse: DeleteUserResponse?)
    fun onValidateUserName(userValidationResponse: UserValidationResponse)
    fun onUserReceived(userResponse: UserResponse)
    fun onError(throwable: Throwable?)
    /**
     * Called after the loader has already been hidden.
     */
    fun onNoNetwork()
    fun showLoading()
    fun hideLoading()
}
