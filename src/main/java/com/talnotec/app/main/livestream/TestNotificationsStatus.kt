/*
 * Callback for a test notification: failure gets a message and error id, success the message.
 */
package com.talnotec.app.main.livestream

import com.talnotec.app.network.NoNetworkObserver

interface TestNotificationsStatus : NoNetworkObserver {
    override fun onNoNetworkConnection()

    fun onTestNotificationsFailed(message: String,uuid:String)

    fun onTestNotificationsSuccess(responseContent: String)
}
