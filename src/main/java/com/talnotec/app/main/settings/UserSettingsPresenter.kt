package com.talnotec.app.main.settings

import com.talnotec.app.network.OnRxPresenterListener
import java.io.File

/** Profile requests: save (user/modUser), deletion request or cancel (user/deleteUser), username check. */
interface UserSettingsPresenter : OnRxPresenterListener {
    fun updateUser(userId: String?, firstName: String, lastName: String, username: String, avatar: File?, about: String)
    fun deleteUser(userId: String?)
    fun isUsernameValid(username: String)
}
