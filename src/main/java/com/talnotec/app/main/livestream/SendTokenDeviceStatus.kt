/*
 * Callback for push token registration: failure gets a message and error id, success the device
 * id.
 */
package com.talnotec.app.main.livestream

import com.talnotec.app.network.NoNetworkObserver

interface SendTokenDeviceStatus : NoNetworkObserver {
    override fun onNoNetworkConnection()

    fun onSendTokenFailed(message: String,uuid:String)

    fun onSendTokenSuccess(responseContent: String)
}
